package com.pelnetro.uv1g;

import com.pelnetro.uv1g.widget.Colors;
import com.pelnetro.uv1g.widget.UHFrequencyText;
import com.pelnetro.uv1g.widget.VHFrequencyText;

/**
 * Marks a VHF field and a UHF field orange when one frequency is within 25 kHz of three times the
 * other.
 */
public class HarmonicWarning extends FrequencyWarning
{
	private VHFrequencyText[] locals;
	private UHFrequencyText[] others;
	
	public HarmonicWarning(VHFrequencyText[] locals, 
			UHFrequencyText[] others)
	{
		this.locals = locals;
		this.others = others;
		
		//Set up the error message.
		warning = createWarning(ORANGE_WARNING, Colors.FORE_ORANGE, Colors.BACK_ORANGE);

		addWiring();
	}
	
	private void addWiring()
	{
		//Add listeners to the various frequency text boxes.
		for (VHFrequencyText rx1g : locals)
			rx1g.addFocusListener(focusListener);
		for (UHFrequencyText bx1g : others)
			bx1g.addFocusListener(focusListener);
	}
	
	private void clearWarnings()
	{
		//Clear the warning.
		warning.setVisible(false);
		
		//Reset any orange entries.
		for (VHFrequencyText freq:locals)
		{
			if (freq.isOrange())
				freq.setBlack();
		}
		for (UHFrequencyText freq:others)
		{
			if (freq.isOrange())
				freq.setBlack();
		}
	}
	
	@Override
	public void checkConflicts()
	{
		// Clearing first removes the flags from pairs that were fixed since the last check. Only
		// orange entries are reset, so colours set by other warnings stay.
		clearWarnings();

		//The algorithm to detect conflicts is inefficient but
		//it works.
		for (VHFrequencyText local:locals)
		{
			int localKHz = local.getKilohertz();
			
			for (UHFrequencyText other:others)
			{
				// Example: 200000 kHz and 600010 kHz give |600000 - 600010| = 10, which is under
				// 25, so both fields are flagged. A gap of exactly 25 kHz is not flagged.
				int otherKHz = other.getKilohertz();
			
				//Flag pairs where three times the lower frequency lies
				//within 25kHz of the higher one.
				if (Math.abs(3*Math.min(localKHz, otherKHz) - Math.max(localKHz, otherKHz))
						    < 25)
				{
					local.setOrange();
					other.setOrange();
					warning.setVisible(true);
				}				
			}
		}
	}
}
