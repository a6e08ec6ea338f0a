package com.pelnetro.uv1g;

import com.pelnetro.uv1g.comm.BeltPackProgrammer;
import com.pelnetro.uv1g.comm.FactoryListener;
import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.model.BeltPack;
import com.pelnetro.uv1g.widget.BaseDialog;

import java.awt.Frame;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * AutoProgrammerDialog shows a list of belt packs and programs them one by one:
 * each connected belt pack is programmed with the settings of the current list
 * entry, and once it has been disconnected the next entry is used
 */

public class AutoProgrammerDialog extends BaseDialog implements FactoryListener {

    private enum Key {
	DIALOG_TITLE, PROMPT_SELECT, PROGRAMMER_HEADERS, ACTION_WRITING, STATUS_WRITTEN
    };
    private static final I18N INTL = new I18N(AutoProgrammerDialog.class);

    private static final String DIALOG_TITLE = INTL.getString(Key.DIALOG_TITLE);
    private static final String PROMPT_SELECT = INTL.getString(Key.PROMPT_SELECT);
    private static final String[] PROGRAMMER_HEADERS = INTL.getSArray(Key.PROGRAMMER_HEADERS);
    private static final String ACTION_WRITING = INTL.getString(Key.ACTION_WRITING);
    private static final String STATUS_WRITTEN = INTL.getString(Key.STATUS_WRITTEN);

    private JList<BeltPack> beltPackList;
    private AutoProgrammerRenderer listHeaders = new AutoProgrammerRenderer(PROGRAMMER_HEADERS, ACTION_WRITING, STATUS_WRITTEN);
    private AutoProgrammerRenderer listRenderer = new AutoProgrammerRenderer(PROGRAMMER_HEADERS, ACTION_WRITING, STATUS_WRITTEN);
    private BeltPack[] beltPacks;
    /**
     * Only moves forward in checkConnection, after a pack has been written and then disconnected.
     * Once it reaches beltPacks.length, further deliveries are ignored.
     */
    private int currentIndex = 0;
    private Timer timer = null;

    public AutoProgrammerDialog(Frame owner, BeltPack[] beltPacks) {
	super(owner, DIALOG_TITLE);
	this.beltPacks = beltPacks;
	for (BeltPack beltPack : beltPacks) {
	    // Clearing every connected id means no row starts out showing a stale id or a written
	    // status.
	    beltPack.setConnectedId("");
	}
	beltPackList = new JList<>(beltPacks);
	beltPackList.setCellRenderer(listRenderer);
	// One visible row per pack, so the whole list shows without scrolling.
	beltPackList.setVisibleRowCount(beltPacks.length);
	beltPackList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	stdLayout(createMainBox(), stdCloseButton());
	setLocationRelativeTo(owner); // centers this dialog over the owner
	OnlineHelp.addF1Action(dialog.getRootPane(), TopicID.AUTOPROGRAMMERDIALOG);
    }

    private void programmingDone() {
	BeltPack currentPack = beltPacks[currentIndex];
	currentPack.setConnectedId(STATUS_WRITTEN);
	listRenderer.setWriting(false);
	// tells the list that the contents of the pack have changed so that it repaints so as to reveal the "written" text
	beltPackList.repaint();
	// spawn a timer thread that will handle checking connection while we
	// don't do anything else
	timer = new Timer();
	// Polls every 100 ms, starting at once, until checkConnection sees the disconnect and cancels
	// the timer.
	timer.scheduleAtFixedRate(new TimerTask() {
	public void run() {
	    checkConnection();
	}
    }, 0, 100L);
    }

    // polled by the timer; once the current pack is disconnected, move on to the next one
    private void checkConnection() {
	if (currentIndex < beltPacks.length) {
	    BeltPack currentPack = beltPacks[currentIndex];
	    if (!currentPack.isConnected()) {
		// The finished row is deselected before the index moves on, so the highlight never sits on
		// a pack that is already done.
		beltPackList.removeSelectionInterval(currentIndex, currentIndex);
		currentIndex++;
		// The timer is cleared so that dispose does not cancel it again, and so the next
		// programmingDone starts a new one.
		timer.cancel();
		timer = null;
	    }
	}
    }

    /**
     * Each delivered connection is programmed with the settings of the current list entry. Only
     * the device handler is taken from the connected pack.
     */
    public void takeDelivery(BeltPack connected) {
	if (currentIndex < beltPacks.length) {
	    listRenderer.setWriting(true);
	    beltPackList.setSelectedIndex(currentIndex);
	    BeltPack currentPack = beltPacks[currentIndex];
	    currentPack.setDeviceHandler(connected.getDeviceHandler());
	    new BeltPackProgrammer(currentPack, dialog) {
		protected void programComplete() {
		    super.programComplete();
		    // Runs after the base completion handling, then marks the row as written and waits for
		    // the disconnect.
		    AutoProgrammerDialog.this.programmingDone();
		}
	    }.startProgram();
	}
    }

    /**
     * Base stations are not handled by this dialog.
     */
    public void takeDelivery(BaseStation connected) {            
    }

    // override dispose so we can stop the timerthread if user aborts while waiting for "done"
    public void dispose() {
	if (timer != null) {
	    timer.cancel();
	}
	super.dispose();
    }

    private Box createMainBox() {
	Box box = Box.createVerticalBox();
	// listHeaders is a separate renderer for the header row, so setWriting on listRenderer never
	// changes the headers.
	JScrollPane scrollPane = LayoutHelpers.stdScrollPane(beltPackList, listHeaders);
	box.add(LayoutHelpers.leftJustify(new JLabel(PROMPT_SELECT)));
	box.add(LayoutHelpers.vertStrut(11));
	box.add(scrollPane);
	return box;
    }

}
