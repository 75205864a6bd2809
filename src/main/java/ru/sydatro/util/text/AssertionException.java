package ru.sydatro.util.text;

/**
 * Исключение, которое возникает в соответствии с описанием конструкта {@code assert}, при
 * условии {@code false}.
 */
public class AssertionException extends RuntimeException {

    /** Создает безымянное исключение. */
    public AssertionException() {
    }

    /** Создает исключение с описанием. */
    public AssertionException(String description) {
        super(description);
    }

    /**
     * Аналог конструкта {@code assert}, кидающий
     * {@link AssertionException} при условии {@code false}.
     */
    public static void assert1(boolean cond, String message) {
        // Unlike the assert statement, this check always runs, whether or not assertions are
        // enabled.
        if (!cond)
            throw new AssertionException(message);
    }

    /** @see #assert1(boolean, String) */
    public static void assert1(boolean cond) {
        if (!cond)
            throw new AssertionException();
    }
}
