/*
 * Lazily created singleton application environment built on SingleConnApplEnv. The first call to
 * get constructs it, and construction sets the JVM default locale to English.
 */
package ru.sydatro.db.uf.samples.env;

import java.io.IOException;
import java.util.Locale;

import ru.sydatro.db.defined.apps.SingleConnApplEnv;
import ru.sydatro.env.ApplicationEnvironmentException;

public class Environment extends SingleConnApplEnv {
  private static Environment env;
  
  public static synchronized Environment get()
    throws ApplicationEnvironmentException, IOException 
  {
    if (env == null) {
      env = new Environment();
    }
    return env;
  }
  
  private Environment() 
    throws ApplicationEnvironmentException, IOException
  {   
    Locale.setDefault(Locale.ENGLISH);
  }

}
