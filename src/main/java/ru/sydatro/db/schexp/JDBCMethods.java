/*
 * Declares an empty public class with no fields or methods.
 */
package ru.sydatro.db.schexp;

public class JDBCMethods {

}
