/*
 * Signals a schema-exploration failure, carrying the explorer and a reason.
 */
package ru.sydatro.db.schexp;

import ru.sydatro.UnexpectedException;

public class SchExplorerException extends UnexpectedException {
	SchExplorerException(SchExplorer expl, String reason) {
		super(expl, reason);
	}

}
