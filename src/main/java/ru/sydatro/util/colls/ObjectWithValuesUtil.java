/*
 * Summarizes the field values of a series of objects for display. For each field index it keeps
 * the common value when all objects agree and a caller-given marker otherwise. A ValuesExtractor
 * supplies the values, and results go to a ValueAssigner or straight into Swing text components,
 * with null shown as empty text.
 */
package ru.sydatro.util.colls;

import java.util.Iterator;

import javax.swing.text.JTextComponent;

public class ObjectWithValuesUtil {

	private ObjectWithValuesUtil()
	{
	}

	public static interface ValuesExtractor {

		/**
		 * return values for giver object and their fields
		 * @param fieldNumber 0, 1, ...
		 */
		public Object getFieldValue(final Object obj, final int fieldNumber);

	}

	/**
	 * In case if there is only one value for particular field - it will be returned
	 * else multValue.
	 */
	public static Object[] getFieldsValues(final Iterator objectsWithFieldsIt, final ValuesExtractor vex, final int fieldsCount, final Object multValue) {
		// With an empty iterator every field stays null.
		final Object[] fieldsValues = new Object[fieldsCount];
		if (! objectsWithFieldsIt.hasNext()) {
			return fieldsValues;
		}
		// The first object's values seed the array that later objects are compared against.
		Object currObj = objectsWithFieldsIt.next();
		for (int i = 0; i < fieldsCount; i++) {
			fieldsValues[i] = vex.getFieldValue(currObj, i);
		}
		// Look further for mult val; each field is counted once, when it first differs.
		int multValuesCounter = 0;
		final boolean[] isMult = new boolean[fieldsCount];
		// Stops reading objects once every field is marked as multiple, since no further result
		// can change.
		while (multValuesCounter < fieldsCount && objectsWithFieldsIt.hasNext()) {
			currObj = objectsWithFieldsIt.next();
			for (int i = 0; i < fieldsCount && multValuesCounter < fieldsCount; i++) {
				final Object newVal = vex.getFieldValue(currObj, i);
				final Object oldVal = fieldsValues[i];
				// A field differs when exactly one value is null, or both are non-null and
				// unequal; for values "a", "a", "b" the field becomes multValue at the third
				// object, and isMult prevents comparing against the marker afterwards.
				if (! isMult[i] && (newVal == null ^ oldVal == null || newVal != null && ! newVal.equals(oldVal))) {
					fieldsValues[i] = multValue;
					isMult[i] = true;
					multValuesCounter++;
				}
			}
		}
		return fieldsValues;
	}

	public static interface ValueAssigner {

		public void assign(final Object value, final int fieldIndex);

	}

	public static void assignFieldsValues(final Iterator objectsWithFieldsIt, final ValuesExtractor vex, final int fieldsCount, final Object multValue, final ValueAssigner vAss) {
		final Object[] vals = getFieldsValues(objectsWithFieldsIt, vex, fieldsCount, multValue);
		for (int i = 0; i < vals.length; i++) {
			vAss.assign(vals[i], i);
		}
	}

	public static void assignFieldsValues(final Iterator objectsWithFieldsIt, final ValuesExtractor vex, final Object multValue, final JTextComponent[] showFields) {
		// The number of text components sets the number of fields read from each object.
		final Object[] vals = getFieldsValues(objectsWithFieldsIt, vex, showFields.length, multValue);
		for (int i = 0; i < vals.length; i++) {
			showFields[i].setText(vals[i] != null ? vals[i].toString() : "");
		}
	}

	public static class JTextComponentAssigner implements ValueAssigner {

		protected final JTextComponent[] fields;

		public JTextComponentAssigner(final JTextComponent[] fields)
		{
			this.fields = fields;
		}

		public void assign(final Object value, final int fieldIndex) {
			fields[fieldIndex].setText(value != null ? value.toString() : "");
		}

	}

}
