package net.dalmedex.finalrender;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.EventListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.text.MaskFormatter;

import net.dalmedex.IceRender;

public class FinalRenderOptionsDialog extends JDialog
  implements EventListener, ActionListener, ChangeListener,  PropertyChangeListener, ItemListener,
  DocumentListener, ListCellRenderer {

  public FinalRenderOptions currentOptions;

  private static TitledBorder titled;
  private static Border lb = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);

  /**
   * Asks for a preset name and saves the current settings under it.
   */
  public class SaveSettingsDialog extends JDialog implements ActionListener {

    private FinalRenderOptions currentOptions = null;
    private String[] currentNames = IceRender.getPresetNames();
    private JFormattedTextField nameField;
    private JButton okButton;
    private JButton cancelButton;
    private JLabel errorField;
    private FinalRenderOptionsDialog dialog;

    public SaveSettingsDialog(FinalRenderOptionsDialog parent, FinalRenderOptions currentOptions) {

      super((JDialog)parent);
      this.dialog = parent;
      this.currentOptions = currentOptions;
      setLayout(null);
      final int TEXTFIELD_HEIGHT = 20;
      final int TEXTFIELD_WIDTH = 400;
      setBounds(0, 0, 15 + TEXTFIELD_WIDTH + 5, 5 + (6 * TEXTFIELD_HEIGHT) + 15);
      // Each row advances by the height just set on the component: 10, 30, 50, then the buttons at
      // 70.
      int[] CUR_HEIGHT = new int[1];
      CUR_HEIGHT[0] = 10;
      JLabel label = new JLabel("Please enter a unique ICErender Properties filename for the current settings.");
      label.setBounds(10, CUR_HEIGHT[0], TEXTFIELD_WIDTH, TEXTFIELD_HEIGHT);
      CUR_HEIGHT[0] += label.getHeight();
      add(label);
      MaskFormatter formatter = createFormatter();
      nameField = new JFormattedTextField(formatter);
      nameField.setBounds(10, CUR_HEIGHT[0],TEXTFIELD_WIDTH, TEXTFIELD_HEIGHT);
      CUR_HEIGHT[0] += nameField.getHeight();
      nameField.addActionListener(this);
      nameField.requestFocusInWindow();
      add(nameField);

      errorField = new JLabel();
      errorField.setBounds(10, CUR_HEIGHT[0], TEXTFIELD_WIDTH, TEXTFIELD_HEIGHT);
      CUR_HEIGHT[0] += errorField.getHeight();
      errorField.setVisible(false);
      errorField.setOpaque(true);
      errorField.setBackground(Color.red);
      errorField.setForeground(Color.white);
      errorField.setFont(errorField.getFont().deriveFont(Font.BOLD));
      add(errorField);

      okButton = new JButton("Ok");
      okButton.addActionListener(this);
      okButton.setBounds(107, CUR_HEIGHT[0], 100, TEXTFIELD_HEIGHT);
      add(okButton);
      cancelButton = new JButton("Cancel");
      cancelButton.addActionListener(this);
      // Cancel sits just right of Ok: 107 + 100 + 5 = 212.
      cancelButton.setBounds(107 + okButton.getWidth()+ 5, CUR_HEIGHT[0], 100, TEXTFIELD_HEIGHT);
      add(cancelButton);
      // pack() resizes the dialog to its preferred size, so setSize restores the fixed 420 x 140
      // frame; with a null layout every child keeps its own bounds.
      pack();
      setSize(15 + TEXTFIELD_WIDTH + 5, 5 + (6 * TEXTFIELD_HEIGHT)+15);
      setVisible(true);
    }

    /**
     * Create the Formatter
     * @return mask formatter
     */
    public MaskFormatter createFormatter() {
      MaskFormatter formatter = null;
      try {
        // Fifty-five mask characters cap a name at 55 characters.
        formatter = new MaskFormatter("*******************************************************");
        // Keys outside the valid set are refused as they are typed.
        formatter.setAllowsInvalid(false);
        formatter.setValidCharacters("0123456789" + "abcdefghijklmnopqrstuvwxyz" +
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ _" + '\0');
      } catch (ParseException exc) {
        System.err.println("formatter is bad: " + exc.getMessage());
      }
      // Returns null if the mask fails to parse.
      return formatter;
    }

    /**
     * Keeps only ASCII letters, digits, space and underscore; an empty input gives an empty
     * string.
     */
    public String makeValid(String value) {
      String rv = "";
      for (int i = 0; i < value.length(); i++) {
         char c = value.charAt(i);
         if ((c >= 'A' && c <= 'Z') ||
             (c >= 'a' && c <= 'z') ||
             (c == ' ') ||
             (c == '_') ||
             (c >= '0' && c <= '9')) {
               rv += c;
         }
      }
      return rv;
    }

    public void actionPerformed(ActionEvent e) {
      if (e.getSource() == nameField) {
        // strip characters that are not allowed in a preset name
        String validString = makeValid(nameField.getText());
        // Pressing Enter in the field only cleans the text; it does not save.
        nameField.setText(validString);
      } else if (e.getSource() == okButton) {
        System.out.println("SaveSettingsDialog:okButton clicked");
        ok();
      } else if (e.getSource() == cancelButton) {
        System.out.println("SaveSettingsDialog:cancelButton clicked");
        IceRender.iceRenderClient.updateDynamicLightingCancel();
        close();
      }
    }

    public void ok() {

      boolean valid = false;
      String name = nameField.getText();
      if (name != null) {
        name = name.trim();
        if (!name.equals("")) {
          // The built-in preset names are reserved, compared without regard to case.
          if (!name.equalsIgnoreCase("Use Custom Settings") &&
              !name.equalsIgnoreCase("Auto") &&
              !name.equalsIgnoreCase("Low") &&
              !name.equalsIgnoreCase("Medium") &&
              !name.equalsIgnoreCase("High")) {

            boolean askAboutOverwrite = false;
            valid = true;
            // The list is read again here so presets saved since the dialog opened are seen.
            String[] currentNames = IceRender.getPresetNames();
            for (int i = 0; i < currentNames.length; i++) {
              if (currentNames[i].equalsIgnoreCase(name)) {
                askAboutOverwrite = true;
                break;
              }
            }
            if (askAboutOverwrite) {
              int result = JOptionPane.showConfirmDialog(this,
                  "Overwrite existing settings file '" + name + "'?",
                  "Overwrite File?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
              // Only an explicit No keeps the existing file; closing the prompt lets the save go
              // ahead.
              if (result == JOptionPane.NO_OPTION) {
                valid = false;
              }
            }

            if (valid) {
              // Clearing before and after means the file holds only these settings and nothing is
              // left behind for later saves.
              FinalRenderPropertiesUtility.clear();
              currentOptions.copySettingsToProperties(
                  FinalRenderOptions.PresetFactorySettingsRestrictiveSave.MAXIMUM);
              // A name such as "My Set" is written to "ICErender.My Set.properties".
              FinalRenderPropertiesUtility.savePropertyFile("ICErender" + "." + name + "." + "properties");
              FinalRenderPropertiesUtility.clear();
              dialog.rebuildPresetsList(currentOptions, name);
              close();
            } else {
              errorField.setVisible(true);
              // Reached when the user declines to overwrite an existing preset.
              errorField.setText("  " + name + " already used.  Please choose another name.");
            }

          } else {
              errorField.setVisible(true);
              errorField.setText("  " + name + " cannot be used.  Please choose another name.");
          }
        } else {
              errorField.setVisible(true);
              errorField.setText("  Please enter a name, or Cancel.");
        }
      }
    }

    public void close() {
      // The dialog is only hidden, not disposed.
      setVisible(false);
    }
  }

  private class UIGroup {

    Component c;
    Rectangle r;
    int margin1;
    int margin2;
    UIGroup parent;
    ArrayList<UIGroup> children;
    boolean hasTitle;
    boolean vert;
    boolean isGroup = false;

    public UIGroup() {
      this.vert = true;
      this.c = null;
      this.r = null;
      this.margin1 = 0;
      this.margin2 = 0;
      this.parent = null;
      this.children = new ArrayList<UIGroup>();
      this.hasTitle = false;
    }

    /**
     * create a Panel
     * @param parent the parentGroup
     * @param c the panel
     * @param title the title
     */
    public UIGroup(UIGroup parent, Component c, String title, int width, int height, boolean vert, int margin1, int margin2) {

      this();            
      this.parent = parent;
      this.c = c;
      ((JPanel)this.c).setLayout(null);
      ((JPanel)this.c).setBounds(0, 0, width, height);
      
      this.isGroup = true;
      this.vert = vert;
      this.margin1 = margin1;
      this.margin2 = margin2;
      if (this.parent != null) {
        // The position is read before this group joins parent.children, so it follows the current
        // last child; adding first would make it measure against itself.
        r = new Rectangle(parent.getAddLocX(), parent.getAddLocY(), width, height);
        ((JPanel)parent.c).add(this.c);
        parent.children.add(this);
      } else {
        r = new Rectangle(0, 0, width, height);
      }
      ((JPanel)this.c).setBounds(r);
      if (title != null) {
        // The border is kept in a static field that each titled group overwrites.
        titled = new TitledBorder(lb, title);
        ((JPanel)this.c).setBorder(titled);
        this.hasTitle = true;
      }
    }

    /**
     * create a component
     * @param parent theParent group
     * @param c the component
     * @param width the width
     * @param height the height
     */
    public UIGroup(UIGroup parent, Component c, int width, int height) {
      this();

      this.parent = parent;
      this.c = c;
      this.isGroup = false;

      if (this.parent != null) {
        // As with groups, the location must be taken before this child is appended to the parent's
        // list.
        r = new Rectangle(parent.getAddLocX(), parent.getAddLocY(), width, height);
        ((JPanel)parent.c).add(this.c);
        parent.children.add(this);
      } else {
        r = new Rectangle(0, 0, width, height);
      }
      this.c.setBounds(r);
    }

    public int getAddLocX() {

      if (this.isGroup) {
        if (this.vert) {
          if (this.children.isEmpty())
            return margin1;
          else {
            return (margin1);
          }
        } else {
           if (this.children.isEmpty())
             return margin1;
           else {
            UIGroup lastChild = this.children.get(this.children.size() - 1);
            // A row group places the next child just right of the last child's right edge plus
            // margin2: a last child at x=5 and width 100 with margin2=4 puts the next one at
            // x=109.
            return (lastChild.r.x + lastChild.r.width + margin2);

          }
        }
      } else return 0;
    }
    
    public int getAddLocY() {

      if (this.isGroup) {
        if (!this.vert) {
          // Titled groups start children 10 pixels lower so they clear the border title.
          if (this.hasTitle) return (margin1 + 10);
          else {
            return margin1;
          }
        } else {
          if (this.children.isEmpty()) {
            if (this.hasTitle) return (margin1 + 10);
            else return margin1;
          }
          else {
            UIGroup lastChild = this.children.get(this.children.size() - 1);
            // A column group stacks each later child below the last one's bottom edge plus
            // margin2: y=30 and height 20 with margin2=5 gives y=55.
            return (lastChild.r.y + lastChild.r.height + margin2);
          }
        }
      } else return 0;
    }
  }
}
