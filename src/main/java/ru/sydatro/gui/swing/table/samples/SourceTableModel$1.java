package ru.sydatro.gui.swing.table.samples;

class SourceTableModel$1
{

}
