/* Stand-in for the outside class rma.swing.ButtonCmdPanel (library not available):
 * only the members this program calls. */
package rma.swing;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A row of command buttons chosen by a mask of button ids: 8 OK, 64 OK (accept), 4 Cancel,
 * 2 Apply, 256 Close. A click tells every listener with an ActionEvent whose id is the button id.
 */
public class ButtonCmdPanel extends JPanel
{
	private static final int[] IDS = { 8, 64, 4, 2, 256 };
	private static final String[] LABELS = { "OK", "OK", "Cancel", "Apply", "Close" };

	private final Map<Integer, JButton> _buttons = new LinkedHashMap<>();
	private final List<ButtonCmdPanelListener> _listeners = new ArrayList<>();

	public ButtonCmdPanel(int buttonMask)
	{
		super(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		for (int i = 0; i < IDS.length; i++)
		{
			int id = IDS[i];
			if ((buttonMask & id) == 0)
			{
				continue;
			}
			JButton button = new JButton(LABELS[i]);
			button.addActionListener(e -> fire(new ActionEvent(this, id, e.getActionCommand(), e.getWhen(), e.getModifiers())));
			_buttons.put(id, button);
			add(button);
		}
	}

	private void fire(ActionEvent e)
	{
		for (ButtonCmdPanelListener l : new ArrayList<>(_listeners))
		{
			l.buttonCmdActionPerformed(e);
		}
	}

	public void addCmdPanelListener(ButtonCmdPanelListener listener)
	{
		_listeners.add(listener);
	}

	public void setButtonEnable(int id, boolean enabled)
	{
		JButton button = _buttons.get(id);
		if (button != null)
		{
			button.setEnabled(enabled);
		}
	}

	public JButton getButton(int id)
	{
		return _buttons.get(id);
	}
}
