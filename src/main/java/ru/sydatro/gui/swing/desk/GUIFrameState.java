package ru.sydatro.gui.swing.desk;

/**
 * To be extended.
 *
 * There are no methods to associate it with an internal frame state.
 */
public interface GUIFrameState {}
