/*
 * Builds one shared instance per class by reflection and caches it. getInstance returns the cached
 * object or calls createInstance. That method takes the single public constructor and resolves
 * each parameter type by a recursive getInstance call, so dependencies are built depth-first
 * before their users. infiniteCreationDetector holds the classes whose arguments are being
 * resolved, which lets it detect dependency cycles. Once built, any UniqueInstance is linked back
 * to the factory.
 */
package ru.sydatro.reflect;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import ru.sydatro.UnexpectedException;
import ru.sydatro.UnexpectedNestedException;

/**
 * Чтобы как-то локализовать всякое там создание экземпляров по рефлексии.
 * Просто это банальная реализация IoC.
 */
public class UniqueInstancesFactory {

    ////////////////////////////////////////////////////////////////
    //  INNER INTERFACES & CLASSES
    ////////////////////////////////////////////////////////////////

    public interface Singleton {};

    /**
     * createInstance calls setUniqueInstanceFactory right after construction. Objects supplied
     * through the map constructor are not linked.
     */
    public interface UniqueInstance extends Singleton {
        // Связал создатель
        public void setUniqueInstanceFactory(UniqueInstancesFactory uif);

        // Теоретически чо надо закрыть или отключить.
        public void done();
    }

    // Дабы не заставлять всех Singleton'щиков имплементить одни и те же методы -
    // однотипная реализация.

    abstract public static class AbstractUniqueInstance implements UniqueInstance {

        // Связал создатель

        private UniqueInstancesFactory uif;

        /**
         * The link may be set only once and never to null. A second call throws
         * UnexpectedException.
         */
        public void setUniqueInstanceFactory(final UniqueInstancesFactory uif) {

            if(this.uif != null) throw new UnexpectedException(this, "Illegal call to set UniqueInstancesFactory=" + uif);
            if(uif == null) throw new IllegalArgumentException("uif must be not null!");

            this.uif = uif;
        }

        public Object getOtherUniqueInstance(final Class uiClass) {
            try {
                // If the factory is not yet linked, the NullPointerException is wrapped like any
                // other failure. Checked UIFException is also turned into an unchecked exception
                // here.
                return uif.getInstance(uiClass);
            } catch (Exception ex) {
                throw new UnexpectedNestedException(this, "Unable to create instance of " + uiClass, ex);
            }
        }

        ////////////////////////////////////////////////////////////////

        public void done() {
            // void implementation
        }
    }

    ////////////////////////////////////////////////////////////////
    //  PRIVATE MEMBERS
    ////////////////////////////////////////////////////////////////

    // Уже созданные экземпляры данного хозяйства.

    protected final Map<Class, Object> instances;

    // Чобы контролировать отсутствие зацикленного создания инстансей.

    private final Stack<Class> infiniteCreationDetector;

    ////////////////////////////////////////////////////////////////
    //  CONSTRUCTORS
    ////////////////////////////////////////////////////////////////

    public UniqueInstancesFactory() {
        this.instances = new HashMap<>();
        this.infiniteCreationDetector = new Stack<>();
    }

    // Если есть предварительно созданные экземпляры

    public UniqueInstancesFactory(final Map<Class, Object> existings) {
        // A shallow copy, so classes created later do not appear in the caller's map.
        this.instances = new HashMap<>(existings);
        this.infiniteCreationDetector = new Stack<>();
    }

    ////////////////////////////////////////////////////////////////
    //  PUBLIC API
    ////////////////////////////////////////////////////////////////

    public synchronized Object getInstance(final Class clazz) throws UIFException {

        // A class mapped to null counts as absent and is created.
        Object ret = instances.get(clazz);

        if(ret == null) {
            // Stored only after creation succeeds, so a failed creation caches nothing, and the
            // class is missing from the map during its own recursion.
            instances.put(clazz, ret = createInstance(clazz));
        }

        return ret;
    }

    ////////////////////////////////////////////////////////////////
    //  PROTECTED API
    ////////////////////////////////////////////////////////////////

    protected Object createInstance(final Class clazz) throws UIFException {

        // For A(B) and B(A): getInstance(A) pushes A, resolving B pushes B, and resolving A again
        // finds A, so it throws with the snapshot [A, B]. The clone keeps that stack after the
        // finally block pops.
        if(infiniteCreationDetector.contains(clazz)) throw new InfiniteRecursiveCreationError(clazz, (Stack) infiniteCreationDetector.clone());
        infiniteCreationDetector.push(clazz);

        // Only public constructors count. An interface has none, so it fails with
        // AmbiguousConstructor.
        final Constructor[] cons = clazz.getConstructors();
        final Object[] params;
        // The class leaves the detector stack whether its arguments are made or not.
        try {
            if(cons.length != 1) throw new AmbiguousConstructor(clazz, cons);

            final Class[] paramTypes = cons[0].getParameterTypes();
            params = new Object[paramTypes.length];

            for(int i=0; i<paramTypes.length; i++) {

                // Primitives cannot be looked up by type, so a constructor such as C(int) fails
                // with primTypeIndex 0.
                if(paramTypes[i].isPrimitive()) throw new PrimitiveArgument(clazz, cons[0], i);

                params[i] = getInstance(paramTypes[i]);
            }
        } finally {
            // Without this pop, a failed creation would leave its class on the stack, and later
            // calls would report a false cycle. Construction itself happens after the pop.
            infiniteCreationDetector.pop();
        }

        try {
            // Exceptions from the constructor arrive wrapped in InvocationTargetException, which
            // toStringNested unwraps for display.
            final Object ret = cons[0].newInstance(params);

            if(ret instanceof UniqueInstance) {
                ((UniqueInstance)ret).setUniqueInstanceFactory(this);
            }

            return ret;
        } catch(Exception ex) {

            // Captures the trace as text, so the exception carries it in its toString().
            final StringWriter sw = new StringWriter(0xFFA);
            final PrintWriter pw = new PrintWriter(sw);
            pw.println("\nUIFInstantiationException at:");
            ex.printStackTrace(pw);

            pw.flush();

            throw new UIFInstantiationException(clazz, cons[0], params, ex, sw.toString());
        }
    }

    ////////////////////////////////////////////////////////////////
    //  INNER EXCEPTIONS
    ////////////////////////////////////////////////////////////////

    public static abstract class UIFException extends Exception {

        protected final Class clazz;

        protected UIFException(final Class clazz) {
            this.clazz = clazz;
        }

        @Override
        public String toString() {
            return super.toString() + ", class=" + clazz;
        }
    }

    public static class InfiniteRecursiveCreationError extends UIFException {

        /**
         * A snapshot with the outermost class first, printed as [A, B].
         */
        protected final Stack crStack;

        protected InfiniteRecursiveCreationError(final Class clazz, final Stack crStack) {
            super(clazz);
            this.crStack = crStack;
        }

        @Override
        public String toString() {
            return super.toString() + ", infinite recursive creation of this class! Creation stack is: " + crStack;
        }
    }

    public static class AmbiguousConstructor extends UIFException {

        protected final Constructor[] cons;

        protected AmbiguousConstructor(final Class clazz, final Constructor[] cons) {
            super(clazz);
            this.cons = cons;
        }

        @Override
        public String toString() {
            return super.toString() + ", constructors=" + Arrays.asList(cons);
        }
    }

    public static class PrimitiveArgument extends UIFException {

        protected final Constructor cons;
        /**
         * Zero-based position of the first primitive parameter.
         */
        protected final int primTypeIndex;

        protected PrimitiveArgument(final Class clazz, final Constructor cons, final int primTypeIndex) {
            super(clazz);
            this.cons = cons;
            this.primTypeIndex = primTypeIndex;
        }

        @Override
        public String toString() {
            return super.toString() + ", constructor=" + cons + ", primTypeIndex=" + primTypeIndex;
        }
    }

    public static class UIFInstantiationException extends UIFException {

        protected final Constructor cons;
        protected final Object[] params;

        protected final Throwable nested;
        protected final String stackTrace;

        protected UIFInstantiationException(final Class clazz, final Constructor cons, final Object[] params, final Throwable ex, final String stackTrace) {
            super(clazz);

            this.cons = cons;
            this.params = params;
            this.nested = ex;
            this.stackTrace = stackTrace;
        }

        @Override
        public String toString() {
            // params is fully filled at this point, because any resolution failure threw before
            // construction.
            return super.toString() + ", constructor=" + cons + ", params=" + Arrays.asList(params) + ", nested=" + toStringNested();
        }

        private String toStringNested() {

            if(nested != null) {

                final StringBuilder ret = new StringBuilder(nested.toString());
                if(nested instanceof InvocationTargetException) {
                    ret.append(", target=").append(((InvocationTargetException)nested).getTargetException());
                }

                // stackTrace begins with its own newline header, so it starts on a fresh line.
                ret.append(stackTrace);

                return ret.toString();
            }

            return null;
        }
    }

    ////////////////////////////////////////////////////////////////
    //  MISC
    ////////////////////////////////////////////////////////////////

    public String toString() {
        // Lists the class-to-instance map, including instances supplied through the map
        // constructor.
        return super.toString() + " instances:\n" + instances;
    }

}
