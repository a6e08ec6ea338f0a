package com.pelnetro.uv1g;

import com.pelnetro.uv1g.widget.Colors;
import com.pelnetro.uv1g.widget.IdLabelText;

/**
 * Marks text fields yellow when their trimmed text equals the trimmed text of another field.
 */
public class IdLabeWarning extends FrequencyWarning
{
	private IdLabelText[] texts;
	
	public IdLabeWarning(IdLabelText[] texts)
	{
		this.texts = texts;
		
		//Set up the error message.
		warning = createWarning(BELTID_WARNING, Colors.FORE_YELLOW, Colors.BACK_YELLOW);

		addWiring();
	}
	
	private void addWiring()
	{
		//Add listeners to the widget.
		for (IdLabelText id:texts)
			id.addFocusListener(focusListener);
	}
	
	private void clearWarnings()
	{
		warning.setVisible(false);
		for (IdLabelText id:texts)
		{
			if (id.isYellow())
				id.setBlack();
		}
	}
	
	@Override
	public void checkConflicts()
	{
		// Only yellow entries go back to black, so orange set by another warning is kept.
		clearWarnings();

		//The algorithm to detect conflicts is inefficient but
		//it works.
		for (int base = 0; base < texts.length; ++base) 
		{
			//The base of the comparison.
			String basetext = texts[base].getText();

			// Starting at base+1 compares each pair once and never compares a field with itself.
			for (int seek = base+1; seek < texts.length; ++seek)
			{
				//The seek element.
				String seektext = texts[seek].getText();
				
				//The error test is simple.
				if (basetext.trim().equals(seektext.trim())) 
				{
					texts[base].setYellow();
					texts[seek].setYellow();
					warning.setVisible(true);
				}
			}
		}
	}
}
