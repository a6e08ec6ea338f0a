/*
 * Shows a single titled row with a label and a mode combo, and converts that selection to and from
 * a BaseStationMode. setBaseStationMode loads the mode byte into the combo. getBaseStationMode
 * wraps the combo's current byte in a new BaseStationMode on every call.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.model.setting.BaseStationMode;
import com.pelnetro.uv1g.widget.ByteIndexCombo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class BaseModePanel
{
   private enum Key { PANEL_TITLE, MODE_LABELS, MODE_NAMES, };

   private static final I18N INTL = new I18N(BaseModePanel.class);
   private static final String PANEL_TITLE = INTL.getString(Key.PANEL_TITLE);

   private static final String[] MODE_LABELS = INTL.getSArray(Key.MODE_LABELS);
   private static final String[] MODE_NAMES = INTL.getSArray(Key.MODE_NAMES);
   private JPanel panel = new JPanel(new GridBagLayout());
   private ByteIndexCombo baseModeCombo = new ByteIndexCombo(MODE_NAMES);

   public BaseModePanel()
   {
      layoutComponents();
   }

   public void setBaseStationMode(BaseStationMode baseStationMode)
   {
      this.baseModeCombo.setByteValue(baseStationMode.getMode());
   }

   public BaseStationMode getBaseStationMode()
   {
      return new BaseStationMode(this.baseModeCombo.getByteValue());
   }

   public JPanel getPanel()
   {
      return this.panel;
   }


   public void wireHelp()
   {
      OnlineHelp.addComponent(baseModeCombo,
         TopicID.BASESTATIONTAB_BASE_MODE);
   }

   private void layoutComponents()
   {
      this.panel.setBorder(LayoutHelpers.createTitledBorder(PANEL_TITLE));
      this.panel.setName("_base_mode_panel");
      this.panel.setOpaque(false);

      GridBagConstraints gbc = LayoutHelpers.standardGBC();

      // Only the first entry of MODE_LABELS is displayed, because the panel has exactly one row.
      this.panel.add(new JLabel(MODE_LABELS[0]), gbc);
      this.panel.add(this.baseModeCombo, gbc);

      // The second argument, 1, equals the single row added above.
      LayoutHelpers.padGridBag(this.panel, 2, 1);
   }
}
