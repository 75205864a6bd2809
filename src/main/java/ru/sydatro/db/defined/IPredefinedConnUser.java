/*
 * Contract for a component that names itself, lists its SQL statements as settings, and is told
 * before its transaction ends.
 */
package ru.sydatro.db.defined;

import ru.sydatro.util.sets.ISettingsGroupDesc;
import ru.sydatro.util.sets.SettingDescription;

public interface IPredefinedConnUser extends ISettingsGroupDesc {

	String getPreConnUserName();

	SettingDescription[] getSqlStatementsDescriptions();

	void beforeEndTransaction(boolean isCommit);

}
