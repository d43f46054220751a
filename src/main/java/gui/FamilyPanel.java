package gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import model.Family;

/**
 * Family library screen: the family tree, under which families are created and deleted. The tree
 * shares its model with every other family tree, so they all show the change at once.
 */
@SuppressWarnings("serial")
public class FamilyPanel extends AbstractPanel implements TreeSelectionListener {

	private JFrame owner;
	private JPanel body;
	private JLabel familyLab;
	private JTree familyTree;
	private JScrollPane familyScroll;

	private JLabel createFamilyLabel;
	private JLabel deleteFamilyLabel;

	private Icon createIcon;

	private Family selectedFamily;

	@Override
	protected void loadImages() {
		createIcon = new ImageIcon(System.getProperty("user.dir")+File.separator+"resources/img/create.png"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public FamilyPanel(JFrame parent) {
		super(BasicWindow.FAMILY_MAIN_COLOR);
		owner = parent;

		body = new JPanel(new GridBagLayout());
		body.setBackground(backgroundColor);
		this.add(body, BorderLayout.CENTER);

		familyLab = new JLabel(Messages.getString("FamilyPanel.JLbl.FamilyTree")); //$NON-NLS-1$
		familyLab.setFont(familyLab.getFont().deriveFont(Font.BOLD));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.insets = new Insets(5, 5, 0, 5);
		body.add(familyLab, gbc);

		familyTree = Family.getTreeInstance(backgroundColor);
		familyTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		familyTree.addTreeSelectionListener(this);
		for(int i = 0; i < familyTree.getRowCount(); i++) {
			familyTree.expandRow(i);
		}
		familyScroll = new JScrollPane(familyTree, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		familyScroll.getVerticalScrollBar().setUnitIncrement(30);
		gbc.gridy = 1;
		gbc.weightx = 1d;
		gbc.weighty = 1d;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(5, 5, 5, 5);
		body.add(familyScroll, gbc);

		createFamilyLabel = createButtonLabel(Messages.getString("FamilyPanel.Str.CreateFamily"), createIcon); //$NON-NLS-1$
		topCells[0].add(createFamilyLabel);
		deleteFamilyLabel = createButtonLabel(Messages.getString("FamilyPanel.Str.DeleteFamily"), null); //$NON-NLS-1$
		topCells[1].add(deleteFamilyLabel);
		// Delete stays disabled until a family other than the root is selected.
		topCells[1].setEnabled(false);
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if(e.getSource().equals(topCells[0])) {
			String name = JOptionPane.showInputDialog(owner, Messages.getString("FamilyPanel.InputDial.FamilyName"), Messages.getString("FamilyPanel.Str.CreateFamily"), JOptionPane.QUESTION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			if(name == null) {
				return;
			}
			// The family file keeps the name on its "name:" line, which cannot be read back empty.
			if(name.trim().isEmpty()) {
				JOptionPane.showMessageDialog(owner, Messages.getString("FamilyPanel.MsgDial.EmptyName"), Messages.getString("FamilyPanel.Str.CreateFamily"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
			Family parentFamily = selectedFamily != null ? selectedFamily : Family.rootFamily;
			Family.addFamilies(parentFamily, new Family(parentFamily, name));
			for(int i = 0; i < familyTree.getRowCount(); i++) {
				familyTree.expandRow(i);
			}
		}
		if(e.getSource().equals(topCells[1]) && selectedFamily != null && selectedFamily != Family.rootFamily) {
			int result = JOptionPane.showConfirmDialog(owner, Messages.getString("FamilyPanel.ConfDial.DeleteFamily"), Messages.getString("FamilyPanel.ConfDialTitle.DeleteFamily"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$ //$NON-NLS-2$
			if(result == JOptionPane.YES_OPTION) {
				Family.removeFamily(selectedFamily);
			}
		}
	}

	@Override
	public void valueChanged(TreeSelectionEvent e) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) familyTree.getLastSelectedPathComponent();
		selectedFamily = node == null ? null : (Family) node.getUserObject();
		// The root has no parent node, so it cannot be removed.
		topCells[1].setEnabled(selectedFamily != null && selectedFamily != Family.rootFamily);
	}
}
