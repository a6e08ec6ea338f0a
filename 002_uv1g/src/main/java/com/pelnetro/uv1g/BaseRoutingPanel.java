/*
 * Edits a grid of six rows by four button columns of receive-button routes, and converts them to
 * and from RxButtonRouting. Each cell is a ByteIndexCombo that chooses from ROUTE_NAMES. The 24
 * combos sit in one flat array in row-major order, with index i*4 + b for row i (0 to 5) and
 * button column b (0 to 3). Setting, getting, copy-down wiring, help and layout all rely on that
 * indexing. Each button column gets a CopyDownGroup anchored on its header label.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.model.setting.RxButtonRouting;
import com.pelnetro.uv1g.widget.ByteIndexCombo;
import com.pelnetro.uv1g.widget.CopyDownGroup;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class BaseRoutingPanel
{
   private enum Key { PANEL_TITLE, COLUMN_HEADERS, ROUTE_NAMES; };

   private static final I18N INTL = new I18N(BaseRoutingPanel.class);
   private static final String PANEL_TITLE = INTL.getString(Key.PANEL_TITLE);

   private static final String[] COLUMN_HEADERS = INTL.getSArray(Key.COLUMN_HEADERS);
   private static final String[] ROUTE_NAMES = INTL.getSArray(Key.ROUTE_NAMES);
   private JPanel panel = new JPanel(new GridBagLayout());
   /**
    * 6*4 = 24 cells. For example, the third row and second button is index 2*4 + 1 = 9.
    */
   private ByteIndexCombo[] rtCombos = new ByteIndexCombo[6*4];
   private JLabel[] columnLabels;

   public BaseRoutingPanel()
   {
      createComponents();
      layoutComponents();
      addWiring();
   }

   public void setRxButtonRouting(RxButtonRouting rxButtonRouting)
   {
      byte[] routes = rxButtonRouting.getRoutes();
      // The routes array must hold at least 24 bytes, in the same row-major order. A byte counter
      // is enough because 24 is below 127.
      for (byte i = 0; i < rtCombos.length; ++i)
      {
         this.rtCombos[i].setByteValue(routes[i]);
      }
   }

   public RxButtonRouting getRxButtonRouting()
   {
      // The values are passed in flat-array order, so the constructor's 24 parameters are read row
      // by row, four buttons per row.
      return new RxButtonRouting(this.rtCombos[0].getByteValue(),
                                 this.rtCombos[1].getByteValue(),
                                 this.rtCombos[2].getByteValue(),
                                 this.rtCombos[3].getByteValue(),
                                 this.rtCombos[4].getByteValue(),
                                 this.rtCombos[5].getByteValue(),
                                 this.rtCombos[6].getByteValue(),
                                 this.rtCombos[7].getByteValue(),
                                 this.rtCombos[8].getByteValue(),
                                 this.rtCombos[9].getByteValue(),
                                 this.rtCombos[10].getByteValue(),
                                 this.rtCombos[11].getByteValue(),
                                 this.rtCombos[12].getByteValue(),
                                 this.rtCombos[13].getByteValue(),
                                 this.rtCombos[14].getByteValue(),
                                 this.rtCombos[15].getByteValue(),
                                 this.rtCombos[16].getByteValue(),
                                 this.rtCombos[17].getByteValue(),
                                 this.rtCombos[18].getByteValue(),
                                 this.rtCombos[19].getByteValue(),
                                 this.rtCombos[20].getByteValue(),
                                 this.rtCombos[21].getByteValue(),
                                 this.rtCombos[22].getByteValue(),
                                 this.rtCombos[23].getByteValue());
   }

   public JPanel getPanel()
   {
      return this.panel;
   }

   private void addWiring()
   {
      // Header labels 1 to 4 are used, so COLUMN_HEADERS needs at least five entries; header 0
      // sits above the row numbers.
      CopyDownGroup button1CombosGroup =
         new CopyDownGroup(this.columnLabels[1]);
      CopyDownGroup button2CombosGroup =
            new CopyDownGroup(this.columnLabels[2]);
      CopyDownGroup button3CombosGroup =
            new CopyDownGroup(this.columnLabels[3]);
      CopyDownGroup button4CombosGroup =
         new CopyDownGroup(this.columnLabels[4]);

      // Column b collects the cells b, b+4, ..., b+20, one from each of the six rows.
      for (int i = 0; i < 6; ++i)
      {
         button1CombosGroup.addComponent(this.rtCombos[i*4 + 0]);
         button2CombosGroup.addComponent(this.rtCombos[i*4 + 1]);
         button3CombosGroup.addComponent(this.rtCombos[i*4 + 2]);
         button4CombosGroup.addComponent(this.rtCombos[i*4 + 3]);
      }
   }

   public void wireHelp()
   {
      for (int i = 0; i < 6; ++i)
      {
         OnlineHelp.addComponent(this.rtCombos[i*4 + 0],
            TopicID.BASESTATIONTAB_ROUTING);
         OnlineHelp.addComponent(this.rtCombos[i*4 + 1],
            TopicID.BASESTATIONTAB_ROUTING);
         OnlineHelp.addComponent(this.rtCombos[i*4 + 2],
            TopicID.BASESTATIONTAB_ROUTING);
         OnlineHelp.addComponent(this.rtCombos[i*4 + 3],
            TopicID.BASESTATIONTAB_ROUTING);
      }
   }

   private void createComponents()
   {
      for (int i = 0; i < rtCombos.length; ++i)
      {
         this.rtCombos[i] = new ByteIndexCombo(ROUTE_NAMES);
         // The dropdown is sized to list every route name at once.
         this.rtCombos[i].setMaximumRowCount(ROUTE_NAMES.length);
      }

      this.columnLabels = new JLabel[COLUMN_HEADERS.length];
      for (int i = 0; i < this.columnLabels.length; ++i)
      {
         this.columnLabels[i] = new JLabel(COLUMN_HEADERS[i]);
      }
   }

   private void layoutComponents()
   {
      this.panel.setBorder(LayoutHelpers.createTitledBorder(PANEL_TITLE));
      this.panel.setName("_base_routing_panel");
      this.panel.setOpaque(false);
      GridBagConstraints gbc = LayoutHelpers.standardGBC();

      gbc.gridy = 0;
      for (JLabel columnLabel : this.columnLabels)
      {
         this.panel.add(columnLabel, gbc);
      }

      // Each row starts with a centred number label from 1 to 6, followed by its four combos in
      // button order.
      for (int i = 0; i < 6; ++i)
      {
         gbc.gridy += 1;
         this.panel.add(new JLabel(String.valueOf(i+1),
            SwingConstants.CENTER), gbc);
         this.panel.add(this.rtCombos[i*4 + 0], gbc);
         this.panel.add(this.rtCombos[i*4 + 1], gbc);
         this.panel.add(this.rtCombos[i*4 + 2], gbc);
         this.panel.add(this.rtCombos[i*4 + 3], gbc);
      }

      // The second argument, 7, equals the header row plus the six data rows.
      LayoutHelpers.padGridBag(this.panel, 11, 7);
   }
}
