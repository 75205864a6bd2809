package ru.sydatro.db.uf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.sydatro.NullObject;

/**
 * Первичный ключ строки таблицы в составе связанной коллекции tables:
 * - состоит из логически независимых полей, объединяемых в строку нестандартным разделителем.
 */
public class UnRowPKey implements Serializable, Comparable {
    /**
     * Pairs a table with the keys of some of its rows. Both references are kept exactly as given.
     */
    public static class PKCollection {
        protected final UnTable table;
        protected final Collection <UnRowPKey> keys;

        public PKCollection(UnTable table, Collection <UnRowPKey> keys) {
            this.table = table;
            this.keys = keys;
        }

        public UnTable getTable() {return table;}

        public Collection <UnRowPKey> getCollection() {return keys;}

        public String toString() {
            return super.toString() + ", table=" + getTable() + ", keys=" + getCollection();
        }
    }

	/**
	 * Пустой массив соответствующего типа.
	 */
	public static final UnRowPKey[] EMPTY_ARRAY = new UnRowPKey[0];

	/**
	* Признак пустого первичного ключа.
	*/
	public static final UnRowPKey NO_ID = new UnRowPKey("-");

	/**
	* Разделитель полей первичного ключа.
	*/
	public static final String FIELDS_DELIM = "_+~";

	/**
	 * Stored without copying and handed out by getData, so changing the array changes asString,
	 * equals and hashCode.
	 */
	private final Object[] pkData;

	/**
	 * Конструктор
	 * @param pkData Внутренний массив данных первичного ключа.
	 */
	public UnRowPKey(Object[] pkData) {
		// A null array is rejected here. The String constructor also lands here with null, because
		// splitKeyString(null) returns null.
		if (pkData != null) this.pkData = pkData;
		else throw new IllegalArgumentException("pkData==null");
	}

	/**
	 * Construct key from string, splitting by default placeholder
	 * @param pkData key string to split
	 */
	public UnRowPKey(String pkData) {this(splitKeyString(pkData));}

	/**
	 * Возвращает значение признака пустого первичного ключа.
	 * @return <code>true</code> - если хотя бы одно поле пусто.
	 */
	public boolean isNull() {
		// An empty key has no null parts, so it returns false.
		for (int i = 0; i < pkData.length; i++)
			if (pkData[i] == null) return true;
		return false;
	}

	/**
	 * Возвращает внутренний массив данных первичного ключа.
	 * @return Внутренний массив данных первичного ключа.
	 */
	public Object[] getData() {return pkData;}

	/**
	 * Assigns key components to the given positions of the fields data.
	 * @param filedsData Array to assign to.
	 * @param pkIndices Positions of the key components in the fields data.
	 */
	public void assignTo(Object[] filedsData, int[] pkIndices) {
		// pkIndices must have at least as many entries as the key has parts.
		for (int i = 0; i < pkData.length; i++)
			filedsData[pkIndices[i]] = pkData[i];
	}

	/**
	 * @return Строковое представление первичного ключа.
	 */
	public String asString() {return mergeKeyString(getData());}

	/**
	 * @return Строковое представление первичного ключа.
	 */
	public String toString() {return mergeKeyString(getData());}

	/**
	 * Hashcode based only on key string.
	 * @return key string's hashcode
	 */
	public final int hashCode() {return asString().hashCode();}

	/**
	 * Two keys are equal as long as they have equal key strings.
	 */
	public boolean equals(Object o) {
		// Equality goes through the joined string, not the part types. Integer 5 and "5" make
		// equal keys, and so do {"a_+~b"} and {"a", "b"}. A null part is joined as the text
		// "null".
		if (this == o) return true;
		else if (o instanceof UnRowPKey)
			return asString().equals(((UnRowPKey)o).asString());
		return false;
	}

	/**
	 * Возвращает значение для компонента первичного ключа с данным номером
	 * в виде целого числа.
	 * @param compIndex Номер компонента.
	 * @return Целое число.
	 */
	public int getPKeyComponentAsInt(int compIndex) {
		return UnRow.getDataComponentAsInt(pkData, compIndex);
	}

    /**
	 * Orders by:<br />
	 * - primary: count of fields<br />
	 * - secondary: key string<br />
	 * Keys with equal key strings are equal, as in {@link #equals(Object)}.
	 * @param oth Another PKey-kind structure.
	 * @return See brief desription.
	 */
	public int compareTo2(UnRowPKey oth) {
        final Object[] oa = oth.pkData;
        final String ks = asString(), oks = oth.asString();

        if (ks.equals(oks))
            return 0;

        int ret = pkData.length - oa.length;
        if (ret != 0)
            return ret;

		return ks.compareTo(oks);
	}

    /**
	 * @param oth Object to compare with.
	 * @return Result of {@link #compareTo2(UnRowPKey)}, or <code>-1</code> if
	 * <code>oth</code> belongs to another class.
	 */
    public int compareTo(Object oth) {
        // Any other argument, null included, gives -1.
        if (oth instanceof UnRowPKey)
            return compareTo2((UnRowPKey) oth);
        else
            return -1;
    }

	/**
	 * Splits string after default delimiter into array of strings.
	 * If the input string is null returns null.
	 * @param keyString The string to split.
	 * @return Strings array, splitted from keyString.
	 */
	protected static String[] splitKeyString(String keyString) {
		// "a_+~b_+~c" gives ["a", "b", "c"], and "a_+~" gives ["a", ""]. Text with no delimiter,
		// even "", gives one element. Every part comes back as a String, whatever the original
		// part types were.
		if (keyString == null) return null;
		int ep, sp;
		List <String> list = new ArrayList<>(3);
		for (sp = 0; (ep= keyString.indexOf(FIELDS_DELIM, sp)) != -1; sp = ep + FIELDS_DELIM.length())
			list.add(keyString.substring(sp, ep));
		list.add(keyString.substring(sp));
		return list.toArray(NullObject.EMPTY_STRING_ARRAY);
	}

	/**
	 * Builds key string from components, using default delimiter.
	 * If specified keycomps array is null, returns null.
	 * @param keyComps Key components.
	 * @return resulting key string
	 */
	protected static String mergeKeyString(Object[] keyComps) {
		// {"a", 7} gives "a_+~7", and an empty array gives "". If a part itself contains the
		// delimiter, splitting the result does not give the original parts back.
		if (keyComps == null) return null;
		StringBuilder sb = new StringBuilder(15);
		for (int i = 0; i < keyComps.length; i++) {
			if (i != 0)
				sb.append(FIELDS_DELIM);
			sb.append(keyComps[i]);
		}
		return sb.toString();
	}
}
