/*
 * Accepts objects whose toString contains a set substring. When the substring is null or empty,
 * every object is accepted, null included. Setting the substring notifies listeners.
 */
package ru.sydatro.util.flt;

public class SimpleObjectsFilter extends AbstractObjectsFilter {

    protected String subStr;

    public boolean isObjectAcceptable(Object o) {
        if (isAllObjectsAcceptable()) {
            return true;
        } else {
            // Once a real substring is set, null is rejected before toString would be called on
            // it.
            return o != null && o.toString().indexOf(subStr) >= 0;
        }
    }

    public synchronized String getSubStr() {
        return subStr;
    }

    public synchronized void setSubStr(String subStr) {
        this.subStr = subStr;
        fireObjectsFilterChanged();
    }

    public synchronized boolean isAllObjectsAcceptable() {
        return subStr == null || subStr.equals("");
    }

}
