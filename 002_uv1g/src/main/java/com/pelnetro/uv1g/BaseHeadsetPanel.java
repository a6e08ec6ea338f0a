/*
 * Builds a titled Swing panel with three labelled combo boxes and converts their selections to and
 * from a BaseHeadset model. The combos are microphone gain (0 to 32), earphone mode and headset
 * mode. setBaseHeadset pushes the model's three bytes into the combos, and getBaseHeadset builds a
 * new BaseHeadset from the current selections each time it is called. Help registration is kept
 * out of the constructor and needs a separate wireHelp call.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.model.setting.BaseHeadset;
import com.pelnetro.uv1g.widget.ByteIndexCombo;
import com.pelnetro.uv1g.widget.ByteValueCombo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class BaseHeadsetPanel
{
   private static final I18N INTL = new I18N(BaseHeadsetPanel.class);
   private enum Key { PANEL_TITLE, HEADSET_LABELS, EARPHONE_MODE_NAMES,
         HEADSET_MODE_NAMES, };

   private static final String PANEL_TITLE = INTL.getString(Key.PANEL_TITLE);

   private static final String[] HEADSET_LABELS = INTL.getSArray(Key.HEADSET_LABELS);
   private static final String[] EARPHONE_MODE_NAMES = INTL.getSArray(Key.EARPHONE_MODE_NAMES);
   private static final String[] HEADSET_MODE_NAMES = INTL.getSArray(Key.HEADSET_MODE_NAMES);
   /**
    * Both gain tables have 0x21 = 33 entries, so gain runs from 0 through 32.
    */
   private static final String[] GAIN_NAMES = new String[0x21];
   private static final byte[] GAIN_VALUES = new byte[0x21];
   private JPanel panel = new JPanel(new GridBagLayout());
   private ByteValueCombo micGainCombo;
   private ByteIndexCombo earphoneModeCombo;
   private ByteIndexCombo headsetModeCombo;

   static
   {
      // Fills the two parallel arrays so entry i shows the text of i and stores byte i; for
      // example, index 12 shows "12" and yields 12. A byte counter is enough because 33 is below
      // 127.
      for (byte i = 0; i < GAIN_NAMES.length; ++i)
      {
         GAIN_NAMES[i] = String.valueOf(i);
         GAIN_VALUES[i] = i;
      }
   }

   public BaseHeadsetPanel()
   {
      this.micGainCombo = new ByteValueCombo(GAIN_NAMES, GAIN_VALUES);
      this.earphoneModeCombo = new ByteIndexCombo(EARPHONE_MODE_NAMES);
      this.headsetModeCombo = new ByteIndexCombo(HEADSET_MODE_NAMES);

      layoutComponents();
   }

   public void setBaseHeadset(BaseHeadset baseHeadset)
   {
      this.micGainCombo.setByteValue(baseHeadset.getMicGain());
      this.earphoneModeCombo.setByteValue(baseHeadset.getEarphoneMode());
      this.headsetModeCombo.setByteValue(baseHeadset.getHeadsetMode());
   }

   public BaseHeadset getBaseHeadset()
   {
      // The constructor takes headset mode, then earphone mode, then mic gain, which is the
      // reverse of the on-screen widget order.
      return new BaseHeadset(this.headsetModeCombo.getByteValue(),
            this.earphoneModeCombo.getByteValue(),
            this.micGainCombo.getByteValue());
   }

   public JPanel getPanel()
   {
      return this.panel;
   }

   public void wireHelp()
   {
      OnlineHelp.addComponent(this.micGainCombo, TopicID.BASESTATIONTAB_HEADSET);
      OnlineHelp.addComponent(this.earphoneModeCombo, TopicID.BASESTATIONTAB_HEADSET);
      OnlineHelp.addComponent(this.headsetModeCombo, TopicID.BASESTATIONTAB_HEADSET);
   }

   private void layoutComponents()
   {
      this.panel.setBorder(LayoutHelpers.createTitledBorder(PANEL_TITLE));
      this.panel.setName("_base_headset_panel");

      JComponent[] widgets = {this.micGainCombo,
                              this.earphoneModeCombo,
                              this.headsetModeCombo  };

      this.panel.setOpaque(false);
      GridBagConstraints gbc = LayoutHelpers.standardGBC();

      // Rows follow HEADSET_LABELS and take the widget with the same index, so the labels must be
      // ordered as gain, earphone mode, headset mode. A labels array longer than three would
      // overrun the widgets array.
      for (int row = 0; row < HEADSET_LABELS.length; ++row)
      {
         gbc.gridy = row;
         this.panel.add(new JLabel(HEADSET_LABELS[row]), gbc);
         this.panel.add(widgets[row], gbc);
      }

      // The second argument, 3, equals the number of rows added above.
      LayoutHelpers.padGridBag(this.panel, 2, 3);
   }
}
