package model;

import gui.BasicWindow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

/**
 * Fournit des fonctions (statiques) s'appliquant pour toute l'application
 *
 */
public class App {
	// ==========================
	// <br>= Initialisation des references statiques
	/**
	 * Logger System gerant notamment les erreurs et la verbositee de l'application
	 */
	public static final Logger LOGGER = Logger.getLogger(App.class.getName());
	/**
	 * Chemin edition du dossier dans lequel les familles et les cartes de l'utilisateur seront enregistrees
	 */
	public static final File BASE_PATH = new File(System.getProperty("user.home") + "/Card Maker/");
	/**
	 * Chemin du fichier de configuration de l'application
	 */
	private static final File CONF_FILE = new File(App.BASE_PATH + "/cardmaker.conf");
	/**
	 * Chemin d'acces aux fichiers d'ressources a l'execution : contient les icones/images/packages de syllables
	 */
	public static final File RESOURCES_PATH = new File(System.getProperty("user.dir") + "/resources/");
	/**
	 * Chemin d'acces aux images de l'applications, a l'execution (on ne modifiera normalement pas son contenu durant l'execution)
	 */
	public static final File IMAGE_RESOURCES_PATH = new File(RESOURCES_PATH + "/img/");
	/**
	 * Configuration de l'application (chargee depuis CONF_FILE), a utiliser via CONF.get("key") ou setProperty("key", "value")
	 */
	public static Properties CONF;
	
	
	// ================
	// <br>= App - Entry point
	/**
	 * Entry point de l'application
	 * @param args Neutre
	 */
	public static final void main(final String[] args) {
		// The whole startup runs on the event dispatch thread, so the Swing components are built
		// on that thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The debug window is created first so that its log handler receives the messages
				// logged during initialisation.
				displayDebug();
				initializeApp();
				// Setting look and feel :
				try {
					for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
						if ("Nimbus".equals(info.getName())) {
							UIManager.setLookAndFeel(info.getClassName());
							break;
						}
					}
				} catch (Exception e) {
					LOGGER.config("Look and feel loading error");
				}
				
				// Loading families, cards and setting up the user interface (basic window)
				Family.initializeFamilies();
				Card.initializeCards();
				@SuppressWarnings("unused")
				BasicWindow window = new BasicWindow();
			}
		});
	}
	/**
	 * Initialisation de l'application
	 */
	private static void initializeApp() {
		// Create or enable conf file
		if (!CONF_FILE.exists() || !Family.PATH.exists() || !Card.PATH.exists()) {
			try {
				BASE_PATH.mkdirs();
				CONF_FILE.createNewFile();
			} catch (IOException e) {
				LOGGER.warning("Cannot create conf file");
			}
			Family.PATH.mkdirs();
			Card.PATH.mkdirs();
			Card.IMAGE_PATH.mkdirs(); 
			Word.PATH.mkdirs();
			Syllable.PATH.mkdirs();
		}
		CONF = new Properties();
		try (FileInputStream stream = new FileInputStream(CONF_FILE)) {
			// If loading fails, CONF stays empty, and the lang lookup below stores French.
			CONF.load(stream);
		} catch (IOException e) {
			LOGGER.severe("Cannot load conf file");
		}
		Object lang = CONF.get("lang");
		// With no language set, French is stored as the default. Other values leave the language
		// unchanged.
		if (lang == null) {
			setProperty("lang", "fr");
			gui.Messages.setLanguage(1);
		} else if (lang.equals("fr")) {
			gui.Messages.setLanguage(1);
		} else if (lang.equals("en")) {
			gui.Messages.setLanguage(2);
		}
	}
	
	
	// =====================
	// <br>= App - Debug
	/**
	 * Debogage
	 */
	private static void displayDebug() {
		// Creating debug frame
		JFrame frame = new JFrame("Debugger");
		// Creating debug display buttons
		JPanel buttonContainer = new JPanel();
		buttonContainer.setMinimumSize(new Dimension(320, 160));
		JButton displayLoadedFamilies = new JButton("Loaded families");
		displayLoadedFamilies.setMinimumSize(new Dimension(150, 40));
		buttonContainer.add(displayLoadedFamilies, BorderLayout.WEST);
		JButton displayLoadedCards = new JButton("Loaded cards");
		displayLoadedCards.setMinimumSize(new Dimension(150, 40));
		buttonContainer.add(displayLoadedCards, BorderLayout.CENTER);
		JButton reinit = new JButton("Reinit everything");
		reinit.setMinimumSize(new Dimension(150, 40));
		buttonContainer.add(reinit, BorderLayout.NORTH);
		buttonContainer.setBorder(BorderFactory.createTitledBorder(new LineBorder(Color.BLACK), "Click to display..."));
		frame.getContentPane().add(buttonContainer, BorderLayout.CENTER);
		// Creating debug display window for logger :
		final JList<String> list = new JList<String>();
		list.setModel(new DefaultListModel<String>());
		JScrollPane scroll = new JScrollPane(list);
		scroll.setPreferredSize(new Dimension(320, 300));
		scroll.setAutoscrolls(true);
		frame.getContentPane().add(scroll, BorderLayout.SOUTH);
		// Debug interface display :
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
		frame.pack();
		frame.setResizable(false);

		// Displays loaded families :
		displayLoadedFamilies.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("|====== Loaded families ======|");
				System.out.println("| id      name                |");
				System.out.println("|-------|---------------------|");
				for (Family f : Family.families) {
					System.out.println("| " + f.id + "\t| " + f.getName());
				}
				System.out.println("|_______|_____________________|\n");
			}
		});
		
		// Redirecting logger output to the interface (also enables log)
		LOGGER.setLevel(Level.FINER);
		Handler logHandler = new Handler() {
			public void publish(LogRecord record) {
				String indent = "";
				// The indent grows with the level, one step per 100 of intValue, so SEVERE (1000)
				// gets ten steps and FINER (400) gets four.
				for (int i=0; i<record.getLevel().intValue()/100.0; i++) {
					indent += "  ";
				}
				((DefaultListModel<String>)list.getModel())
						.addElement(indent + record.getLevel() + " :\t" + record.getMessage());
				// The frame is repacked on every record so the list shows the new entry.
				frame.pack();
			}

			public void flush() {
			}

			public void close() throws SecurityException {
			}
		};
		// The logger is set to FINER and both handlers to ALL, so FINER and above reach the window
		// and the console.
		ConsoleHandler consoleHandler = new ConsoleHandler();
		logHandler.setLevel(Level.ALL);
		consoleHandler.setLevel(Level.ALL);
		LOGGER.addHandler(logHandler);
		LOGGER.addHandler(consoleHandler);
		
		// Displays loaded cards
		displayLoadedCards.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// for each Card loaded
				System.out.println("|======== Loaded cards =======|");
				for (Card c : Card.cards) {
					System.out.print("| id=" + c.getId() + "\t| word1=" + c.getWord1().getWord() + "\t| families=");
					for (Family f : c.getParentFamilies()) {
						System.out.print(f.getId() + ".");
					}
					System.out.println();
				}
			}

		});
		
		reinit.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The dialog offers buttons based on JOptionPane.OK_OPTION, so only the OK answer
				// wipes the libraries.
				int result = JOptionPane.showConfirmDialog(frame, "Are you sure ?", "Confirmation", JOptionPane.OK_OPTION);
				if (result == JOptionPane.OK_OPTION) {
					reinitializeLibraries();
				}
			}

		});
		frame.pack();
	}
	
	
	// =====================
	// <br>= App - Conf
	/**
	 * Modifie la propriete specifiee dans le fichier de configuration
	 */
	public static synchronized void setProperty(Object key, Object value) {
		// Every change is written back to the conf file at once. The method is synchronized so
		// that concurrent writes do not mix.
		CONF.put(key, value);
		try (FileOutputStream outputStream = new FileOutputStream(CONF_FILE)) {
			CONF.store(outputStream, "--comments");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	// ==========================
	/**
	 * Supprime les fichiers des bibliotheques de l'application
	 */
	public static void reinitializeLibraries() {
		// Only the files directly inside each library folder are deleted. The folders themselves
		// are kept.
		for (File currentPath : new File[] {Family.PATH, Card.PATH, Card.IMAGE_PATH, Word.PATH, Syllable.PATH}) {
			File[] files = currentPath.listFiles();
			if (files == null) continue; // directory missing or unreadable
			for (File currentFile : files) {
				// A file that cannot be deleted now is marked for deletion when the JVM exits.
				if (!currentFile.delete()) {
					currentFile.deleteOnExit();
				}
				System.out.println("reinit libraries : deleting file " + currentFile);
			}
		}
	}
}
