/*
 * Shows the application's watch tree in a panel and acts on the node the tree reports as selected.
 * actionPerformed dispatches on the node's parent: under myStudies it selects a study set by the
 * node's description, under myStyles it sets the current symbol to the node's name and applies a
 * style, under technicalStudies, defaultGroupNode or a child group of technicalStudies it adds the
 * study found by key, and any other checked node requests data. Static getters give other classes
 * the tree and the owner.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ListPanel extends Panel implements ActionListener
{
	// main frame
	private final ChartPanel3 owner;
	// tree list
	private WatchTreePanel list;

	public ListPanel(final ChartPanel3 owner)
	{
		this.owner = owner;
		setLayout(new BorderLayout());

		// The tree is built from the owner's model and the host application's nodes, and its
		// actions come back to actionPerformed.
		list = new WatchTreePanel(ChartPanel3.getModel(owner),
				((AppWindow) owner).host.app);
		list.addActionListener(this);
		list.setFont(UiConstants.labelFont);
		list.setRowFont(UiConstants.boldDialogFont);
		add("Center", list);
		list.addKeyListener(new KeyHandler(this));
	}

	public static final WatchTreePanel getList(final ListPanel i)
	{
		return i.list;
	}

	public static final ChartPanel3 getOwner(final ListPanel i)
	{
		return i.owner;
	}

	public final void actionPerformed(final ActionEvent e)
	{
		OutlineNode hit = list.getSelected();
		// context text for the error report
		String context = "...";
		String command = null;
		try
		{
			if (hit != null)
			{
				command = hit.description;
				// context names the branch for the error report; the style branch leaves it as
				// "...".
				if (hit.parent == ((AppWindow) owner).host.app.myStudies)
				{
					context = new StringBuffer("myS ").append(command).toString();
					((AppWindow) owner).host.getStudyListDialog().selectStudySetByName(
							command, true);
				}
				else if (hit.parent == ((AppWindow) owner).host.app.myStyles)
				{
					((AppWindow) owner).application.currentSymbol = hit.name;
					((AppWindow) owner).host.applyStyle(command, false);
				}
				else if ((hit.parent == ((AppWindow) owner).host.app.technicalStudies)
						|| (hit.parent == ((AppWindow) owner).host.app.defaultGroupNode)
						|| ((hit.parent != null) && (hit.parent.parent == ((AppWindow) owner).host.app.technicalStudies)))
				{
					context = "baS";
					SeriesSpec study = SeriesSpec.findByKey(command);
					if (study != null)
					{
						((AppWindow) owner).host.getStudyListDialog().addStudy(study);
					}
				}
				else if (hit.checked)
				{
					// A checked node's data, when present, is parsed as an interval and set as the
					// refresh interval with auto refresh turned off.
					if (hit.data != null)
					{
						int interval = DateUtils.parseInt((String) hit.data, 0);
						context = new StringBuffer("wz ").append(interval).toString();
						((AppWindow) owner).application.refreshInterval = interval;
						((AppWindow) owner).application.autoRefresh = false;
					}
					if (command != null)
					{
						// A description of "-" means the node's name is requested instead.
						if (command.equals("-"))
						{
							command = hit.name;
						}
						((AppWindow) owner).context.requestChecked(command,
								((AppWindow) owner).store.buildRequestParams());
					}
				}
			}
		}
		catch (Exception ex)
		{
			// The report joins the context tag, the node, the study's position in the dialog, and
			// the names of every study set and every choice item.
			String text = new StringBuffer("SW.01 ").append(context).append(" ").append(
					OutlineNode.describe(hit)).toString();
			StudyDialog d = ((AppWindow) owner).host.getStudyListDialog();
			int index = d.indexOfStudy(command);
			text = new StringBuffer(String.valueOf(text)).append("| index=").append(index).toString();
			text = new StringBuffer(String.valueOf(text)).append("| sw.s/s: ").append(((AppWindow) owner).application.getStudyCount()).toString();
			for (int count = 0; count < ((AppWindow) owner).application.getStudyCount(); ++count)
			{
				StudySet i = ((AppWindow) owner).host.getStudySet(count);
				text = new StringBuffer(String.valueOf(text)).append(" ").append(i.name).toString();
			}
			Choice choice = d.studySetChoice;
			text = new StringBuffer(String.valueOf(text)).append("| ch.s/s: ").append(choice.getItemCount()).toString();
			for (int count = 0; count < choice.getItemCount(); ++count)
			{
				text = new StringBuffer(String.valueOf(text)).append(" ").append(choice.getItem(count)).toString();
			}

			Logger.reportException(text, ex);
		}
	}

	public final void refresh()
	{
		list.release();
	}

	public final void addCurrentItem(final String symbol)
	{
		// The highlight stays on the tree's own selection, the item the user or move() chose and loaded.
		OutlineNode selectedItem = list.getSelected();
		if (selectedItem != null)
		{
			list.setSelected(selectedItem);
		}
	}
}
