/*
 * Lets the user pick one of two frequency rule sets, stored as 0 and 1 through PreferenceManager,
 * and whether the channel 37 option is allowed, then applies the choice. The constructor builds
 * the layout first; addWiring then selects the controls from the stored preferences and links a
 * listener so the channel 37 controls are enabled only while rules 0 is selected. dataIsValid
 * rejects three kinds of choice: rules a connected base station cannot support, a change of rules
 * without the passphrase, and channel 37 without the passcode. setModelFromView then programs a
 * connected base station and saves both preferences.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.comm.BaseCountryProgrammer;
import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.widget.Messages;

import java.awt.Window;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CountryRulesDialog extends BaseDialog
{
   /**
    * Keys for the localized strings read through INTL; each constant below is named after its key.
    */
   private enum Key {
      DIALOG_TITLE, RULES_TITLE, NA_RULES_BUTTTON, EU_RULES_BUTTTON,
      PASSPHRASE_LABEL, INCORRECT_PASSPHRASE, NOT_CAPABLE, RULE_NAMES,
      CH_37_TITLE, CHANNEL_37_CHECK, PASSCODE_LABEL, INCORRECT_PASSCODE
   };

   private static final I18N INTL = new I18N(CountryRulesDialog.class);
   private static final String DIALOG_TITLE =
                               INTL.getString(Key.DIALOG_TITLE);
   private static final String RULES_TITLE =
                               INTL.getString(Key.RULES_TITLE);
   private static final String NA_RULES_BUTTTON =
                               INTL.getString(Key.NA_RULES_BUTTTON);
   private static final String EU_RULES_BUTTTON =
                               INTL.getString(Key.EU_RULES_BUTTTON);
   private static final String PASSPHRASE_LABEL =
                               INTL.getString(Key.PASSPHRASE_LABEL);
   private static final String INCORRECT_PASSPHRASE =
                               INTL.getString(Key.INCORRECT_PASSPHRASE);
   private static final String NOT_CAPABLE =
                               INTL.getString(Key.NOT_CAPABLE);
   /**
    * Indexed by rules value: entry 0 names the NA choice and entry 1 the EU choice, as used in the
    * NOT_CAPABLE messages.
    */
   private static final String[] RULE_NAMES =
                               INTL.getSArray(Key.RULE_NAMES);
   private static final String CH_37_TITLE =
                               INTL.getString(Key.CH_37_TITLE);
   private static final String CHANNEL_37_CHECK =
                               INTL.getString(Key.CHANNEL_37_CHECK);
   private static final String PASSCODE_LABEL =
                               INTL.getString(Key.PASSCODE_LABEL);
   private static final String INCORRECT_PASSCODE =
                               INTL.getString(Key.INCORRECT_PASSCODE);

   private JRadioButton naRulesButton = new JRadioButton(NA_RULES_BUTTTON);
   private JRadioButton euRulesButton = new JRadioButton(EU_RULES_BUTTTON);
   private JLabel passphraseLabel = new JLabel(PASSPHRASE_LABEL);
   private JTextField passphraseText = new JTextField();
   private JCheckBox channel37Check = new JCheckBox(CHANNEL_37_CHECK);
   private JLabel passcodeLabel = new JLabel(PASSCODE_LABEL);
   private JTextField passcodeText = new JTextField();
   /**
    * Built in a field initializer, so channel37Check, passcodeLabel and passcodeText must be
    * declared above this line; Java runs field initializers in declaration order, and moving this
    * higher would hand null components to createCh37Box.
    */
   private Box ch37Box = createCh37Box();

   private BaseStation baseStation;

   public CountryRulesDialog(Window owner, BaseStation baseStation)
   {
      super(owner, DIALOG_TITLE);
      this.baseStation = baseStation;
      layoutComponents();
      // Runs after layoutComponents because the selections made in addWiring fire the listener,
      // which enables or disables components that are already laid out.
      addWiring();
      setLocationRelativeTo(owner);
   }

   @Override
   protected boolean dataIsValid()
   {
      // Capability is checked only while the base station is connected; isCapable is asked with
      // the same index the choice is stored under (0 or 1). A disconnected station skips straight
      // to the passphrase check.
      if (baseStation.isConnected()) {
         if (naRulesButton.isSelected() &&
                  !baseStation.isCapable(0)) {
            Messages.stdErrBox(dialog, String.format(NOT_CAPABLE, RULE_NAMES[0]));
            return false;
         }
         if (euRulesButton.isSelected() &&
                  !baseStation.isCapable(1)) {
            Messages.stdErrBox(dialog, String.format(NOT_CAPABLE, RULE_NAMES[1]));
            return false;
         }
      }
      // changing away from the current rules requires the passphrase
      boolean checkPassphrase = false;
      // Stored rules 0 means picking EU needs the passphrase, and stored 1 means picking NA needs
      // it. Keeping the current rules needs none. Any other stored value never asks for it.
      switch (PreferenceManager.getFrequencyRules()) {
         case 0:
            checkPassphrase = euRulesButton.isSelected();
            break;
         case 1:
            checkPassphrase = naRulesButton.isSelected();
            break;
      }
      if (checkPassphrase) {
         // The text must match the fixed string exactly, with no trimming. On a mismatch, focus
         // returns to the passphrase field so the user can retype.
         if (!passphraseText.getText().equals("867-5309")) {
            Messages.stdErrBox(dialog, INCORRECT_PASSPHRASE);
            passphraseText.requestFocusInWindow();
            return false;
         }
      }
      // The passcode is checked only when both NA rules and the channel 37 box are selected.
      // Non-numeric text, or a number outside int range, throws NumberFormatException and ends in
      // the same error as a wrong number.
      if (naRulesButton.isSelected() && channel37Check.isSelected()) {
         try {
            int passcode = Integer.parseInt(passcodeText.getText());
            if (passcode == 8665566)
               return true;
         } catch (NumberFormatException e) {
            // do nothing
         }
         Messages.stdErrBox(dialog, INCORRECT_PASSCODE);
         return false;
      }
      return true;
   }

   @Override
   protected void setModelFromView()
   {
      // NA gives 0 and anything else gives 1, so if neither button was ever selected (stored value
      // not 0 or 1), rules 1 is saved.
      int rules = naRulesButton.isSelected() ? 0 : 1;
      // Only a connected base station is reprogrammed, with the rules narrowed to a byte. The
      // preferences below are saved either way.
      if (baseStation.isConnected())
         new BaseCountryProgrammer(baseStation, (byte) rules).startProgram();
      // The checkbox state is saved as it stands whatever rules are chosen. While rules 1 is
      // selected the box is disabled but keeps its last state.
      boolean allowed = channel37Check.isSelected();
      PreferenceManager.setAstronomyBandAllowed(allowed);
      PreferenceManager.setFrequencyRules(rules);
   }

   private void addWiring()
   {
      // One listener serves both buttons and reads naRulesButton rather than the event source, so
      // a change on either button gives the same result.
      ChangeListener listener = new ChangeListener() {
         @Override
         public void stateChanged(ChangeEvent event)
         {
            set37CheckEnabled(naRulesButton.isSelected());
         }
      };
      naRulesButton.addChangeListener(listener);
      euRulesButton.addChangeListener(listener);
      // The group keeps at most one of the two buttons selected.
      ButtonGroup group = new ButtonGroup();
      group.add(naRulesButton);
      group.add(euRulesButton);
      // The listener is attached before these calls, so the initial selection already sets the
      // channel 37 controls' enabled state. For a stored value other than 0 or 1, nothing is
      // selected and the controls stay enabled.
      switch (PreferenceManager.getFrequencyRules()) {
         case 0:
            naRulesButton.setSelected(true);
            break;
         case 1:
            euRulesButton.setSelected(true);
            break;
      }
      channel37Check.setSelected(PreferenceManager.getAstronomyBandAllowed());
   }

   /**
    * Enables or disables the titled box and every control inside it together.
    */
   private void set37CheckEnabled(boolean enabled)
   {
      ch37Box.setEnabled(enabled);
      channel37Check.setEnabled(enabled);
      passcodeLabel.setEnabled(enabled);
      passcodeText.setEnabled(enabled);
   }

/*------------------------------------------------------------------------*\
                           G U I   B u i l d i n g
\*------------------------------------------------------------------------*/

   private void layoutComponents()
   {
      stdLayout(createMainBox(), stdOKButton(), stdCancelButton());
   }

   private Box createMainBox()
   {
      Box box = Box.createVerticalBox();
      box.add(createRulesBox());
      box.add(LayoutHelpers.vertStrut(11));
      box.add(ch37Box);
      return box;
   }

   private Box createRulesBox()
   {
      Box box = Box.createVerticalBox();
      box.setBorder(LayoutHelpers.createTitledBorder(RULES_TITLE));
      box.add(LayoutHelpers.leftJustify(naRulesButton));
      box.add(LayoutHelpers.leftJustify(euRulesButton));
      // The passphrase row is indented by horizontal struts on both sides, with spacing of 5
      // between its items.
      box.add(LayoutHelpers.spaceHorz(5, LayoutHelpers.horzStrut(30),
                           passphraseLabel, passphraseText,
                           LayoutHelpers.horzStrut(30)));
      return box;
   }

   private Box createCh37Box()
   {
      Box box = Box.createVerticalBox();
      box.setBorder(LayoutHelpers.createTitledBorder(CH_37_TITLE));
      box.add(LayoutHelpers.leftJustify(channel37Check));
      box.add(LayoutHelpers.vertStrut(5));
      // The passcode row is laid out the same way as the passphrase row.
      box.add(LayoutHelpers.spaceHorz(5, LayoutHelpers.horzStrut(30),
            passcodeLabel, passcodeText, LayoutHelpers.horzStrut(30)));
      return box;
   }
}
