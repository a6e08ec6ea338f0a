/*
 * Shows connected base stations as a Swing tab, with one row panel per device serial number
 * stacked in a scrollable vertical rack. The constructor builds the layout, and the layout creates
 * the rack, so rows can be added right after construction. addBaseStation looks up the serial in a
 * map, then either creates and registers a new row or hands the station to the existing row. Every
 * row shares the same rx and tx paste-down groups. A test button feeds randomly numbered default
 * stations through the same path.
 */
package com.pelnetro.uv1g;

import com.pelnetro.uv1g.comm.NetDeviceHandler;
import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.widget.PasteDownGroup;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

public class BaseMonitorPanel
{
    private enum Key
    {
        TAB_TITLE
    }


    private static final int MARGIN = 6;


    private static final I18N INTL = new I18N(BaseMonitorPanel.class);

    private static final String TAB_TITLE = INTL.getString(Key.TAB_TITLE);


    private JPanel panel;

    private Box monitorRack;

    /**
     * Keyed by serial number so a station that registers again reuses its row instead of adding a
     * duplicate.
     */
    private Map<String,BaseStationRow> stationRows;

    /**
     * Passed to each new row when it is created, so rows made before setManager is called receive
     * whatever value this held at that time.
     */
    private ModelManager modelManager;


    private PasteDownGroup rxPasteDown;     // tie checkboxes in rx

    private PasteDownGroup txPasteDown;     // tie checkboxes in tx


    public BaseMonitorPanel()
    {
        stationRows = new HashMap<String,BaseStationRow>();

        // alloc pastedown groups
        rxPasteDown= new PasteDownGroup();
        txPasteDown= new PasteDownGroup();

        panel = new JPanel(new BorderLayout());

        createWarnings();
        layoutComponents();
        addWiring();

        panel.setName("_monitor_tab");
    }


    public void setManager(ModelManager modelManager)
    {
        this.modelManager= modelManager;
    }


    /**
     * <p>Registers a base station as connected; adds a row
     *  for it, or reconnects the existing row for its
     *  serial number.</p>
     */
    public void addBaseStation(BaseStation registerBS)
    {
        // is there a row for this base?
        String serialNumber= registerBS.getDeviceHandler().getSerialNumber();

        // Null means this serial has no row yet.
        BaseStationRow stationRow= stationRows.get(serialNumber);

        if (stationRow == null)
        {
            // create a station row for this sn
            stationRow= new BaseStationRow(modelManager, registerBS);

            // add to pastedowns
            stationRow.setPasteDowns(rxPasteDown,txPasteDown);

            stationRows.put(serialNumber,stationRow);

            // add to display
            if (monitorRack.getComponentCount() > 0)
                monitorRack.add(LayoutHelpers.vertStrut(MARGIN));

            monitorRack.add(stationRow.getPanel());
            // Revalidates so the newly added row is laid out inside the scroller.
            panel.validate();
        }
        else
            stationRow.reconnect(registerBS);
    }


    public String getTitle()
    {
        return(TAB_TITLE);
    }


    public JPanel getPanel()
    {
        return(panel);
    }


    private void createWarnings()
    {

    }


    private void addWiring()
    {

    }

    // ------------------------------------------------------------------------
    // - layout components
    // ------------------------------------------------------------------------

    private void layoutComponents()
    {
        // annular box strut
        panel.add(LayoutHelpers.vertStrut(13),BorderLayout.NORTH);
        panel.add(LayoutHelpers.vertStrut(11),BorderLayout.SOUTH);
        panel.add(LayoutHelpers.horzStrut(12),BorderLayout.WEST);
        panel.add(LayoutHelpers.horzStrut(11),BorderLayout.EAST);

        // Added to the centre region of the BorderLayout, framed by the fixed struts.
        panel.add(createMainBox());
    }


    private Box createMainBox()
    {
        Box box= Box.createVerticalBox();

        // The rack is created here, so monitorRack is non-null once the constructor returns.
        box.add(LayoutHelpers.createScroller(createMonitorRack(),panel));

        JButton test= new JButton("Add Fake Base Station");

        test.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                final BaseStation fake= BaseStation.createDefault();

                if (monitorRack.getComponentCount() > 0)
                {
                }

                Random r= new Random();

                // nextInt gives 0 to 999999999, so serials range from 1000000000 to 1999999999,
                // always ten digits and within int range. A repeat of an existing serial takes the
                // reconnect path instead of adding a row.
                String serialNumber= String.valueOf(1000000000 + r.nextInt(1000000000));

                NetDeviceHandler fakeHandler= new NetDeviceHandler(serialNumber);

                fake.setDeviceHandler(fakeHandler);

                addBaseStation(fake);
            }
        });

        box.add(test);

        return(box);
    }


    private Box createMonitorRack()
    {
        monitorRack= Box.createVerticalBox();
        // Uses the same MARGIN as the strut between rows, so the spacing around rows matches the
        // spacing between them.
        monitorRack.setBorder(BorderFactory.createEmptyBorder(MARGIN,MARGIN,MARGIN,MARGIN));

        return(monitorRack);
    }

}
