package net.dalmedex.common.ui;

import javax.swing.JFileChooser;

/**
 * The file chooser used by ICErender's dialogs. Every call made on it is a JFileChooser call.
 */
@SuppressWarnings("serial")
public class IceFileChooser extends JFileChooser {
}
