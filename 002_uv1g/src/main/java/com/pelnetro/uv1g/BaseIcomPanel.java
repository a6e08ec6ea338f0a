/*
 * Edits the settings for two intercoms and converts them to and from an array of two
 * IcomAuxSettings. Each intercom has its own type combo and aux-routing combo, and one
 * two-wire-type combo is shared by both. The constructor creates the components before laying them
 * out and wiring them, because layout and wiring read the fields that creation fills. When the
 * shared two-wire type is 2, the action listeners keep the two type combos consistent: either both
 * are TWO_WIRE or neither is.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.model.setting.IcomAuxSettings;
import com.pelnetro.uv1g.widget.ByteIndexCombo;
import com.pelnetro.uv1g.widget.CopyDownGroup;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class BaseIcomPanel
{
   private static final I18N INTL = new I18N(BaseIcomPanel.class);
   private enum Key { PANEL_TITLE, COLUMN_HEADERS, ICOM_TYPE_NAMES,
                      TWO_WIRE_NAMES, AUX_ROUTING_NAMES,
                      TWO_WIRE_TYPE };

   private static final String PANEL_TITLE = INTL.getString(Key.PANEL_TITLE);

   private static final String[] COLUMN_HEADERS = INTL.getSArray(Key.COLUMN_HEADERS); 
   private static final String[] ICOM_TYPE_NAMES = INTL.getSArray(Key.ICOM_TYPE_NAMES);
   private static final String[] TWO_WIRE_NAMES = INTL.getSArray(Key.TWO_WIRE_NAMES);
   private static final String[] AUX_ROUTING_NAMES = INTL.getSArray(Key.AUX_ROUTING_NAMES); 
   private static final String TWO_WIRE_TYPE = INTL.getString(Key.TWO_WIRE_TYPE);
	
   private JPanel panel = new JPanel(new GridBagLayout());
   private ByteIndexCombo iComOneTypeCombo;
   private ByteIndexCombo iComTwoTypeCombo;
   private ByteIndexCombo[] iComTypeCombos;
   private ByteIndexCombo[] iComRoutingCombos = new ByteIndexCombo[2];
   private ByteIndexCombo iCom2WireCombo;
   private JLabel iCom2WireLabel;
   private JLabel[] columnLabels;

   /**
    * FOUR_WIRE and RTS both equal 2, so every check against RTS also matches a FOUR_WIRE
    * selection.
    */
   private static final byte OFF = 0;
   private static final byte TWO_WIRE = 1;
   private static final byte FOUR_WIRE = 2;
   private static final byte RTS = 2;

   public BaseIcomPanel()
   {
      createComponents();
      layoutComponents();
      addWiring();
   }
	
   public void setIcomAuxSettings(IcomAuxSettings[] icomAuxSettings)
   {
      // The input array needs at least two entries. The shared two-wire combo is set once per
      // entry, so the value from the second entry is the one that remains.
      for (int i = 0; i < iComTypeCombos.length; ++i)
      {
         this.iComTypeCombos[i].setByteValue(icomAuxSettings[i].getIntercomType());
         this.iComRoutingCombos[i].setByteValue(icomAuxSettings[i].getAuxMode());
         this.iCom2WireCombo.setByteValue(icomAuxSettings[i].getTwoWireType());
      }
   }

   public IcomAuxSettings[] getIcomAuxSettings()
   {
      // Each entry gets its own index (0 or 1) as its first byte, its own type and routing, and
      // the same shared two-wire value.
      IcomAuxSettings[] icomAuxSettings = new IcomAuxSettings[2];
      for (int i=0; i < icomAuxSettings.length; ++i)
      {
         icomAuxSettings[i] = new IcomAuxSettings((byte)i,
        		 								    this.iComTypeCombos[i].getByteValue(),
                                                    this.iCom2WireCombo.getByteValue(),
                                                    this.iComRoutingCombos[i].getByteValue());
      }
      return icomAuxSettings;
   }
	
   public JPanel getPanel()
   {
      return this.panel;
   }
	
   private void addWiring()
   {
      // The groups are anchored on header labels 1 and 2, so COLUMN_HEADERS needs at least three
      // entries; header 0 sits above the row-number column.
      CopyDownGroup iComTypeGroup =
         new CopyDownGroup(this.columnLabels[1]);
		
      CopyDownGroup iComRoutingGroup =
         new CopyDownGroup(this.columnLabels[2]);

      for (int i = 0; i < this.iComTypeCombos.length; ++i)
      {
         iComTypeGroup.addComponent(this.iComTypeCombos[i]);
         iComRoutingGroup.addComponent(this.iComRoutingCombos[i]);
      }
		
      this.iComOneTypeCombo.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent event)
         {
            iComOneChanged();
         }
      });

      this.iComTwoTypeCombo.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent event)
         {
            iComTwoChanged();
         }
      });

      this.iCom2WireCombo.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent event)
         {
            twoWireTypeChanged();
         }
      });

   }

   public void wireHelp()
   {
      for (int i = 0; i < this.iComTypeCombos.length; ++i)
      {
         OnlineHelp.addComponent(this.iComTypeCombos[i], TopicID.BASESTATIONTAB_INTERCOMS);
         OnlineHelp.addComponent(this.iComRoutingCombos[i], TopicID.BASESTATIONTAB_INTERCOMS);
      }
	OnlineHelp.addComponent(this.iComOneTypeCombo, TopicID.BASESTATIONTAB_INTERCOMS);
	OnlineHelp.addComponent(this.iComTwoTypeCombo, TopicID.BASESTATIONTAB_INTERCOMS);
      OnlineHelp.addComponent(this.iCom2WireCombo, TopicID.BASESTATIONTAB_INTERCOMS);
   }

   // Enforce combo rules.
   private void iComOneChanged()
   {
      // With two-wire type 2, intercom 2 is made to follow intercom 1. If intercom 1 is TWO_WIRE,
      // intercom 2 becomes TWO_WIRE. Otherwise intercom 2 may not stay TWO_WIRE: it becomes RTS
      // when intercom 1 is RTS, and OFF in any other case. For example, if intercom 2 is TWO_WIRE
      // and the user sets intercom 1 to OFF, intercom 2 is set to OFF. Any other two-wire type
      // leaves intercom 2 alone.
      byte iComOneType = this.iComOneTypeCombo.getByteValue();
      byte iComTwoType = this.iComTwoTypeCombo.getByteValue();
      byte twoWireType = this.iCom2WireCombo.getByteValue();

      if (2 == twoWireType)
      {
    	 if (TWO_WIRE == iComOneType)
         {
            if (TWO_WIRE != iComTwoType) {this.iComTwoTypeCombo.setByteValue(TWO_WIRE);}
         }
         else if (RTS == iComOneType)
         {
        	if (TWO_WIRE == iComTwoType) {this.iComTwoTypeCombo.setByteValue(RTS);}
         }
         else 
         {
            if (TWO_WIRE == iComTwoType) {this.iComTwoTypeCombo.setByteValue(OFF);}
         }
      }
   }

   private void iComTwoChanged()
   {
      // Mirrors iComOneChanged with the roles swapped, so a change to intercom 2 adjusts intercom
      // 1 under the same rules.
      byte iComOneType = this.iComOneTypeCombo.getByteValue();
      byte iComTwoType = this.iComTwoTypeCombo.getByteValue();
      byte twoWireType = this.iCom2WireCombo.getByteValue();

      if (2 == twoWireType)
      {
    	 if (TWO_WIRE == iComTwoType)
         {
            if (TWO_WIRE != iComOneType) {this.iComOneTypeCombo.setByteValue(TWO_WIRE);}
         }
         else if (RTS == iComTwoType)
         {
        	if (TWO_WIRE == iComOneType) {this.iComOneTypeCombo.setByteValue(RTS);}
         }
         else 
         {
            if (TWO_WIRE == iComOneType) {this.iComOneTypeCombo.setByteValue(OFF);}
         }
      }
   }

   private void twoWireTypeChanged()
   {
      byte iComOneType = this.iComOneTypeCombo.getByteValue();
      byte iComTwoType = this.iComTwoTypeCombo.getByteValue();
      byte twoWireType = this.iCom2WireCombo.getByteValue();

      // On a switch to two-wire type 2, if exactly one intercom is TWO_WIRE, the other is set to
      // TWO_WIRE as well. If both or neither are TWO_WIRE, nothing changes.
      if (2 == twoWireType)
      {
         if ((TWO_WIRE != iComOneType) &&
             (TWO_WIRE == iComTwoType))
         {
            this.iComOneTypeCombo.setByteValue(TWO_WIRE);
         }
         else if ((TWO_WIRE == iComOneType) &&
                  (TWO_WIRE != iComTwoType))
         {
            this.iComTwoTypeCombo.setByteValue(TWO_WIRE);
         }
      }
   }

   private void createComponents()
   {
      this.iComOneTypeCombo = new ByteIndexCombo(ICOM_TYPE_NAMES);
      this.iComTwoTypeCombo = new ByteIndexCombo(ICOM_TYPE_NAMES);
      // This array holds the same two combo objects as the named fields, so the loops and the rule
      // handlers act on the same widgets.
      this.iComTypeCombos = new ByteIndexCombo[]
      { iComOneTypeCombo, iComTwoTypeCombo };

      for (int i=0; i < this.iComRoutingCombos.length; ++i)
      {
    	  this.iComRoutingCombos[i] = new ByteIndexCombo(AUX_ROUTING_NAMES);
      }
		
      this.iCom2WireCombo = new ByteIndexCombo(TWO_WIRE_NAMES);

      this.iCom2WireLabel = new JLabel(TWO_WIRE_TYPE);

      this.columnLabels = new JLabel[COLUMN_HEADERS.length];
      for (int i = 0; i < this.columnLabels.length; ++i)
      {
         this.columnLabels[i] = new JLabel(COLUMN_HEADERS[i]);
      }
   }

   private void layoutComponents()
   {
      this.panel.setBorder(LayoutHelpers.createTitledBorder(PANEL_TITLE));
      this.panel.setName("_base_icom_panel");
      this.panel.setOpaque(false);
      GridBagConstraints gbc = LayoutHelpers.standardGBC();

      // Row 0 holds the headers. Each intercom row then has a centred number label ("1" or "2"),
      // its type combo and its routing combo, followed by a blank spacer row and the two-wire
      // label and combo.
      gbc.gridy = 0;
      for (JLabel columnLabel : this.columnLabels)
      {
         this.panel.add(columnLabel, gbc);
      }

      for (int i=0; i < this.iComTypeCombos.length; ++i)
      {
         gbc.gridy += 1;
         this.panel.add(new JLabel(String.valueOf(i+1),
                                   SwingConstants.CENTER), gbc);
         this.panel.add(this.iComTypeCombos[i], gbc);
         this.panel.add(this.iComRoutingCombos[i], gbc);
      }

      gbc.gridy += 1;
      this.panel.add(new JLabel(" "), gbc);

      gbc.gridy += 1;
      this.panel.add(this.iCom2WireLabel, gbc);
      this.panel.add(this.iCom2WireCombo, gbc);

      // The second argument, 5, equals the rows used above: the header, two intercom rows, the
      // spacer and the two-wire row.
      LayoutHelpers.padGridBag(this.panel, 3, 5);
   }
}
