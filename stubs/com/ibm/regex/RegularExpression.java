/*
 * Stand-in for com.ibm.regex.RegularExpression, which no package registry serves.
 * It holds only what RegExFilter calls and hands the matching on to Xerces' regular expressions.
 */
package com.ibm.regex;

public class RegularExpression {

  private final org.apache.xerces.impl.xpath.regex.RegularExpression re;

  public RegularExpression(String regex) {
    re = new org.apache.xerces.impl.xpath.regex.RegularExpression(regex);
  }

  /**
   * true when the pattern matches anywhere in the text.
   */
  public boolean matches(String target) {
    return re.matches(target);
  }
}
