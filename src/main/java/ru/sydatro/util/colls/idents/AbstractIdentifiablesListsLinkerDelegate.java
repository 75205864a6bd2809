/*
 * Common base of filters and transformers, adding nothing to AbstractEventSource.
 */
package ru.sydatro.util.colls.idents;

import ru.sydatro.util.AbstractEventSource;

public abstract class AbstractIdentifiablesListsLinkerDelegate extends AbstractEventSource {
}
