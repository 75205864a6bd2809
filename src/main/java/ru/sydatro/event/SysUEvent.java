/*
 * Base of the system notices a Center sends; the package-private constructor keeps creation inside
 * this package.
 */
package ru.sydatro.event;

public abstract class SysUEvent extends UEvent
{
  SysUEvent(Center sender, String message)
  {
    super(sender, message);
  }
}
