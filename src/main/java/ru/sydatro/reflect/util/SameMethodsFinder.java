/*
 * Prints the interfaces that JTable and JList both implement directly, then the public methods
 * they share, after removing methods declared by those shared interfaces and by JComponent. Each
 * method is first turned into a signature string, so retainAll and removeAll compare text rather
 * than Method objects from different classes. Both helpers overwrite their list in place and
 * return that same list.
 */
package ru.sydatro.reflect.util;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JComponent;

public class SameMethodsFinder {

    /**
     * Replaces each Class in the list with its name, so the lists compare by name.
     */
    private static List classesToNames( List c ) {
        for (ListIterator lit = c.listIterator(); lit.hasNext();) {
            Class cc = (Class) lit.next();
            lit.set( cc.getName() );
        }
        return c;
    }

    /**
     * Clears only the ABSTRACT bit, so an interface method "public abstract void f()" and a class
     * method "public void f()" yield the same string.
     */
    private static final int ABSTR_KILLER = ~Modifier.ABSTRACT;
    private static List methodsToNames( List c ) {
        for (ListIterator lit = c.listIterator(); lit.hasNext();) {
            java.lang.reflect.Method mm = (java.lang.reflect.Method) lit.next();
            StringBuilder sb = new StringBuilder(  );
            // Builds text such as "public void setFont(java.awt.Font)": modifiers, return type,
            // name, then parameter type names joined by commas with no spaces.
            sb.append( Modifier.toString( mm.getModifiers() & ABSTR_KILLER
                                        ) )
                                        .append(' ').append( mm.getReturnType().
                                                             getName() ).append( ' ' )
                                        .append( mm.getName() ).append( '(' );
            
            Class[] pt = mm.getParameterTypes();
            for (int i = 0; i < pt.length; i++) {
                Class class1 = pt[i];
                sb.append( class1.getName() );
                if( i < pt.length - 1 ) sb.append( ',' );
            }
            sb.append( ')' );
            lit.set( sb.toString() );
        }
        return c;
    }
    
    public static void main( String[] args ) {
        try {
            Class tabClass = javax.swing.JTable.class;
            Class listClass = javax.swing.JList.class;
            Collection sameInt = classesToNames(
                new ArrayList( Arrays.asList( tabClass.getInterfaces() ) ) );
            sameInt.retainAll( classesToNames( 
                new ArrayList( Arrays.asList( listClass.getInterfaces() ) ) ) );
            System.out.println( sameInt );
            
            Collection sameMths = methodsToNames( new ArrayList( 
                        Arrays.asList( tabClass.getMethods() ) ) );
            sameMths.retainAll( methodsToNames( new ArrayList( 
                        Arrays.asList( listClass.getMethods() ) ) ) );
            for (Iterator it = sameInt.iterator(); it.hasNext();) {
                String className = (String) it.next();
                // Reloads the interface by name; a failure here ends in the catch below.
                Class ic = Class.forName( className );
                System.out.println( "removing methods from interface " + className );
                System.out.println( methodsToNames( new ArrayList( 
                        Arrays.asList( ic.getMethods() ) ) ) );
                boolean r = sameMths.removeAll( methodsToNames( new ArrayList( 
                        Arrays.asList( ic.getMethods() ) ) ) );
                System.out.println( r );
            }
            // JComponent is a superclass of both, so its inherited methods are dropped last.
            sameMths.removeAll( methodsToNames( new ArrayList( 
                        Arrays.asList( JComponent.class.getMethods() ) ) ) );
            System.out.println( sameMths );
        } catch( Exception ex ) {
            System.out.println( ex );
        }
        // Runs whether or not an exception was caught.
        System.exit( 0 );
    }
}
