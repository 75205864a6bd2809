/*
 * File chooser filter that passes every directory and any file whose extension, compared
 * case-insensitively, was added through addExtension.
 */
package ru.sydatro.gui.swing.io;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

/**
 * Фильтр для JFileChooser: каталоги и файлы с заданными расширениями.
 */
public class ExampleFileFilter extends FileFilter {

    private final Set extensions = new HashSet();
    private String description;

    public void addExtension(String extension) {
        // Extensions are stored lower-case, so accept can match "Data.CSV" against an extension
        // added as "csv".
        extensions.add(extension.toLowerCase());
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public boolean accept(File f) {
        if (f.isDirectory())
            return true;
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 rejects names with no dot and names whose only dot comes first: "a.TXT" gives
        // "txt" and passes, while ".txt" and "README" are refused.
        return dot > 0 && extensions.contains(name.substring(dot + 1).toLowerCase());
    }
}
