package ru.sydatro.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
* Итератор с фильтрацией.
* <p>
* <pre>
* Пример обработки-заполнения элементов итератора "на лету":
* <code>
* ...
* FilteredIterator.Filter myFilter = new FilteredIterator.Filter() {
*
*    public Object filter(Object source) {
*        if (!complete) return null;
*
*        Object objGroup = alg.calculate(source);
*        if (alg.isNewGroup()) contrIt.add(curr);
*        return objGroup;
*    }
*};
*Iterator it = new FilteredIterator(inputIt, myFilter);
*while (it.hasNext()) System.out.println(it.next());
* System.out.println("CONTROL IT:\n");
*Iterator contrIt = ctrl.iterator();
*while (contrIt.hasNext()) System.out.println(contrIt.next());
* ...
* </code>
* </pre>
* Для кого-то это окажется удобней, чем обычный цикл обработки коллекций.
*/
public class FilteredIterator implements Iterator {
	/**
	 * next returns the filter's result, not the source element. A null result means the element is
	 * skipped, so a filter can never yield null as a value.
	 */
	protected final Iterator sourceIt;
    protected final Filter myFilter;
    protected Object curr = null;
    protected Object next = null;

    boolean nextFound = false;
    boolean currExists = false;
    boolean canRemove = false;

    /**
     * Конструктор.
     * @param sourceIt источник данных.
     * @param myFilter <code>Filter</code> для текущего итератора.
     */
    public FilteredIterator(Iterator sourceIt, Filter myFilter) {
    	this.sourceIt = sourceIt;
    	this.myFilter = myFilter;
    }

    public synchronized boolean isNextFound() {
		return nextFound;
	}

    public synchronized boolean isCurrentExists() {
		return currExists;
	}

    public synchronized boolean canRemoveCurrent() {
		return canRemove;
	}

    protected synchronized void findNext() {
    	next = null;
    	while(!nextFound && sourceIt.hasNext()) {
        		// Advancing the source cancels remove: sourceIt.remove would now hit the element
        		// just read, not the one returned by next.
        		nextFound = (next = myFilter.filter(sourceIt.next())) == null ? false : true;
    		canRemove = false;
    	}
    }

    /**
     * hasNext reads ahead, so the filter runs on a source element before next is called. The
     * filter is called once per source element.
     */
    public synchronized boolean hasNext() {
    	if (nextFound) {
    		return next != null;
    	}
    	else {
	   		findNext();
	   		return next != null;
    	}
    }

    public synchronized Object next() {
    	if (!nextFound) {
    		findNext();
    	}

    	if (next == null)
    		throw new NoSuchElementException("FilteredIterator reaches end of iterated collection!");

   		// remove stays allowed until hasNext or next pulls another source element.
   		canRemove = true;
   		curr = next;
   		nextFound = false;
   		currExists = true;

   		return curr;
    }

    public synchronized void remove() {
		if (canRemove) {
			canRemove = false;
			sourceIt.remove();
		}
		else {
			throw new IllegalStateException("FilteredIterator has an inappropriate state to removing!");
		}
    }

    /**
     * Интерфейс фильтра для использования в классе-итераторе <code>FilteredIterator</code>.
     */
    public static interface Filter {
    	/**
    	 * Метод фильтрации.
    	 * @param source обрабатываемый объект.
    	 * @return обработанная версия <code>source</code> для <code>FilteredIterator</code>,
    	 * <code>null</code> если результат отрицательный - элемент не подходит для обработки.
    	 */
        public Object filter(Object source);
    }
}
