/*
 * Process-wide settings resolver. getManager creates one instance, of the class named by the
 * system property that carries this class's full name, or of SettingsManager itself. getValue asks
 * the registered sources in the order they were added and falls back to the system-property lookup
 * inherited from DefaultSettingsSource. apply resolves every setting in each of an object's groups
 * and passes it through the interceptor before writing it into the group. It then notifies the
 * object and the registered sniffers.
 */
package ru.sydatro.util.sets;

import java.util.EventListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

import ru.sydatro.UnexpectedNestedException;
import ru.sydatro.dbg.Dbg;

public class SettingsManager extends DefaultSettingsSource
{
  protected SettingsManager()
  {
  }

  /**
   * Double-checked creation on a volatile field: after the first call, no lock is taken. The named
   * class needs an accessible no-argument constructor and must extend SettingsManager. Any failure
   * to load, create or cast it is wrapped in UnexpectedNestedException.
   */
  public static SettingsManager getManager()
  {
    if(manager == null)
      synchronized(ru.sydatro.util.sets.SettingsManager.class)
      {
        if(manager == null)
        {
          if(Dbg.dbgLvl > 0)
          {
            Dbg.out.println("Initializing SettingsManager by following:");
            Dbg.out.println("SettingsManager.class.getName()=" + ru.sydatro.util.sets.SettingsManager.class.getName());
            Dbg.out.println("System.getProperty(\"" + ru.sydatro.util.sets.SettingsManager.class.getName() + "\")=" + System.getProperty(ru.sydatro.util.sets.SettingsManager.class.getName()));
          }
          String managerName = System.getProperty(ru.sydatro.util.sets.SettingsManager.class.getName());
          if(managerName != null)
            try
            {
              manager = (SettingsManager)Class.forName(managerName).newInstance();
            }
            catch(Exception ex)
            {
              throw new UnexpectedNestedException("SettingsManager.getManager()", "Can not initialize SettingsManager with name '" + managerName + "'", ex);
            }
          else
            manager = new SettingsManager();
        }
      }
    return manager;
  }

  /**
   * Stack iterates like a Vector from index 0, so the earliest added source is asked first. The
   * first source whose hasValue is true is used. If its getValue then throws, later sources are
   * not tried and the system-property fallback supplies the value. For example, with no source
   * claiming a value, the result is the property or the default text.
   */
  public final Object getValue(String objName, String groupName, SettingDescription setDesc)
  {
    ISettingsSource foundSource = null;
    for(Iterator it = setsSources.iterator(); it.hasNext();)
    {
      ISettingsSource ss = (ISettingsSource)it.next();
      if(ss.hasValue(objName, groupName, setDesc))
      {
        foundSource = ss;
        break;
      }
    }

    Object val = null;
    NoSuchValueException beenEx = null;
    if(foundSource != null)
      try
      {
        val = foundSource.getValue(objName, groupName, setDesc);
      }
      catch(NoSuchValueException ex)
      {
        beenEx = ex;
      }
    if(foundSource == null || beenEx != null)
    {
      foundSource = this;
      val = super.getValue(objName, groupName, setDesc);
    }
    return val;
  }

  /**
   * A source already present, judged by equals, is refused and gives false. A new one goes to the
   * end, behind all earlier sources in lookup order.
   */
  public synchronized boolean addSettingsSource(ISettingsSource ss)
  {
    if(!setsSources.contains(ss))
    {
      setsSources.push(ss);
      return true;
    } else
    {
      return false;
    }
  }

  /**
   * Returns false when the source was not registered.
   */
  public synchronized boolean removeSettingsSource(ISettingsSource ss)
  {
    return setsSources.remove(ss);
  }

  /**
   * Each setting's resolved value passes through the current interceptor, and the interceptor's
   * return value is what set receives. The object hears notifyAllSettingsDefined only after every
   * group has been written, and sniffers hear after that. An exception at any step stops the
   * remaining assignments and notifications.
   */
  public final void apply(IObjectWithSettings obj)
  {
    ISettingsGroup sg[] = obj.getSettings();
    for(int i = 0; i < sg.length; i++)
    {
      ISettingsGroup curGroup = sg[i];
      ISettingsGroupDesc curGroupDesc = curGroup.getSetsGroupDesc();
      SettingDescription sds[] = curGroupDesc.getSettingsDescriptions();
      for(int j = 0; j < sds.length; j++)
      {
        Object myValue = getValue(obj.getSettingsName(), curGroupDesc.getSettingsGroupName(), sds[j]);
        Object newSettVal = sInt.beforeAssignment(obj, curGroup, sds[j], myValue);
        curGroup.set(sds[j], newSettVal);
      }

    }

    obj.notifyAllSettingsDefined();
    fireSettingsApplied(obj);
  }

  /**
   * Passing null restores the pass-through interceptor, so sInt itself is never null.
   */
  public final synchronized void setSettingsInterceptor(SettingsInterceptor sInt)
  {
    if(sInt == null)
      removeSettingsInterceptor();
    else
      this.sInt = sInt;
  }

  public synchronized void removeSettingsInterceptor()
  {
    sInt = EMPTY_SINT;
  }

  public synchronized void addObjectsWithSettingsSniffer(ObjectsWithSettingsSniffer listener)
  {
    objListeners.add(listener);
  }

  public synchronized void removeObjectsWithSettingsSniffer(ObjectsWithSettingsSniffer listener)
  {
    objListeners.remove(listener);
  }

  /**
   * Listeners are kept in a HashSet, so their notification order is not defined; the manager's
   * lock is held while they run.
   */
  protected synchronized void fireSettingsApplied(IObjectWithSettings obj)
  {
    for(Iterator it = objListeners.iterator(); it.hasNext();)
    {
      ObjectsWithSettingsSniffer listener = (ObjectsWithSettingsSniffer)it.next();
      listener.notifySettingsApplied(obj);
    }

  }

  private static volatile SettingsManager manager = null;
  /**
   * Pass-through interceptor that returns each value unchanged.
   */
  private static final SettingsInterceptor EMPTY_SINT = new SettingsInterceptor() {

      public Object beforeAssignment(IObjectWithSettings obj, ISettingsGroup sGrp, SettingDescription sDesc, Object val)
      {
        return val;
      }

  };

	/**
	 * Returns the live stack rather than a copy, so changes made through it alter the lookup order
	 * used by getValue.
	 */
	public Stack getSources() {
		return setsSources;
	}

	protected final Stack setsSources = new Stack();
  protected SettingsInterceptor sInt;
  protected final Set objListeners;

  {
    // Runs for every constructor, including those of subclasses created by getManager, so each
    // manager starts with the pass-through interceptor and no listeners.
    sInt = EMPTY_SINT;
    objListeners = new HashSet(4);
  }

  /**
   * Told after apply has written all settings of an object and the object itself has been
   * notified.
   */
  public static interface ObjectsWithSettingsSniffer extends EventListener
  {
    public abstract void notifySettingsApplied(IObjectWithSettings obj);
  }

  /**
   * Sees each resolved value before assignment; whatever it returns, including null, is what gets
   * set on the group.
   */
  public static interface SettingsInterceptor extends EventListener
  {
    public abstract Object beforeAssignment(IObjectWithSettings obj, ISettingsGroup sGrp, SettingDescription sDesc, Object val);
  }
}
