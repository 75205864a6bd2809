package ru.sydatro.db.uf;

/**
 * Base of tables: named and described, equal by name.
 */
public abstract class AbstractUnTable extends AbstractDescribable implements UnTable {

    protected AbstractUnTable(String name, String description) {
        super(name, description);
    }
}
