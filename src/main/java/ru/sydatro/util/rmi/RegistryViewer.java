/*
 * Command-line tool that lists the names bound in the RMI registry at the URL given as the first
 * argument, numbered from 1. Without an argument it prints usage. Any failure is printed along
 * with its stack trace.
 */
package ru.sydatro.util.rmi;

import java.rmi.Naming;

public class RegistryViewer
{

    public RegistryViewer()
    {
    }

    public static void main(String args[])
    {
        if(args.length > 0)
        {
            System.out.println("Calling to " + args[0]);
            try
            {
                String names[] = Naming.list(args[0]);
                System.out.println("Retrieved " + names.length + " enties:");
                for(int i = 0; i < names.length; i++)
                  System.out.print((i + 1) + ": '" + names[i] + "'\n");

            }
            catch(Exception ex)
            {
                System.out.println("Error:" + ex);
                ex.printStackTrace();
            }
        } else
        {
            System.out.println("RegistryViewer: usage RegistryViewer registryURL");
        }
    }
}
