package ru.sydatro.util.slp;

import java.util.EventObject;

/**
 * Класс для представления об изменении в части процесса.
 */
public class SLProcessEvent extends EventObject {

    /**
     * При извещении об изменении неопределенного свойства.
     */
    public static final int UNDEFINED_CHANGE = Integer.MIN_VALUE;

    /**
     * При извещении об изменении текущего промежуточного значения прогресса.
     */
    public static final int CURRENT_CHANGE = 1 << 0;

    /**
     * При извещении об изменении оглавления процесса.
     */
    public static final int DESCRIPT_CHANGE = 1 << 1;

    /**
     * При извещении об изменении максимального значения процесса.
     */
    public static final int MAXIMUM_CHANGE = 1 << 2;

    /**
     * При извещении об изменении статуса выполнения.
     */
    public static final int RUNNABLE_STATE_CHANGE = 1 << 3;


    /**
     * Bit mask of the changed properties: one event may carry several flags at once, for example
     * CURRENT_CHANGE | MAXIMUM_CHANGE = 5.
     */
    private final int type;

    /**
     * Создает событие для процесса с указанием типа измененного свойства процесса.
     * @param process процесс.
     * @param type измененные свойства процесса.
     */
    public SLProcessEvent(SLProcess process, int type) {
        super(process);
        this.type = type;
    }

    /**
     * Возвращает связанный процесс.
     * @return связанный процесс.
     */
    public SLProcess getSLProcess() {
        // The constructor accepts only an SLProcess as the source, so this cast holds for every
        // event built by this class.
        return (SLProcess)super.getSource();
    }

    /**
     * Возвращает флаг следующих возможных измененных свойств процесса:
     * @return флаг следующих возможных измененных свойств процесса:
     * <ul>
     * <li>{@link SLProcessEvent#CURRENT_CHANGE}
     * <li>{@link SLProcessEvent#DESCRIPT_CHANGE}
     * <li>{@link SLProcessEvent#MAXIMUM_CHANGE}
     * <li>{@link SLProcessEvent#RUNNABLE_STATE_CHANGE}
     * </ul>
     * @see SLProcess#getRunnableState()
     */
    public int getType() {
        return type;
    }

    /**
     * Возвращает {@code true}, если меняется максимальное значение прогресса или его текущее значение,
     * то есть {@code type} содержит {@link SLProcessEvent#CURRENT_CHANGE} или
     * {@link SLProcessEvent#MAXIMUM_CHANGE}. Иначе возвращает {@code false}.
     * @return {@code true}, если меняется значение прогресса, иначе {@code false}.
     */
    public boolean isProgressChanged()
    {
        // Each flag is a single positive bit, so "> 0" tests whether it is set. For example, type
        // 9 (CURRENT_CHANGE | RUNNABLE_STATE_CHANGE) gives true.
        return (type & CURRENT_CHANGE) > 0 || (type & MAXIMUM_CHANGE) > 0;
    }

    /**
     * Возвращает {@code true}, если меняется статус выполнения процесса,
     * то есть {@code type} содержит {@link SLProcessEvent#RUNNABLE_STATE_CHANGE},
     * иначе возвращает {@code false}.
     */
    public boolean isRunnableStateChanged()
    {
        return (type & RUNNABLE_STATE_CHANGE) > 0;
    }

    /** @see Object#toString() */
    public String toString() {
        return "SLPE для проц. " + getSLProcess()
                + " тип='" + getTypeDesription(CHANGES_NAMES, type) + '\'';
    }

    /**
     * Возвращает описание указанного типа события как конкатенацию имен из {@code names},
     * соответствующих установленным битам {@code type} (младший бит - первое имя).
     * @param names имена битов.
     * @param type тип события.
     * @return описание типа события.
     */
    public static String getTypeDesription(String[] names, int type) {
        StringBuilder sb = new StringBuilder(32);
        // Bit i is named by names[i]. The loop stops once no set bits remain, so type 5 gives the
        // first and third names joined with no separator. Bits past names.length are ignored. A
        // negative type, including UNDEFINED_CHANGE, never enters the loop and gives an empty
        // string.
        for (int i = 0; type > 0 && i < names.length; type >>>= 1, i++)
            if ((type & 1) > 0)
                sb.append(names[i]);
        return sb.toString();
    }

    /**
     * The order must follow the bit positions: index i names the flag 1 << i.
     */
    public static String[] CHANGES_NAMES = { "тек.знач", "опис.", "макс.знач", "сост.вып"};

}
