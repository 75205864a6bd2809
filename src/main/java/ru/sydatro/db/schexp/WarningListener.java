/*
 * Callback that receives one warning message as text per call.
 */
package ru.sydatro.db.schexp;

public interface WarningListener {
	void acceptWarning(String warnMessage);
}
