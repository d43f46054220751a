/*
 * Loads images from disk as thumbnails behind a modal progress dialog, and redraws images at new
 * sizes. getThumbnailsFromFolder gathers .jpg files and then .png files and passes them to
 * loadImages, which reads and thumbnails each file on a SwingWorker thread while the caller waits
 * on the dialog. Each loaded image and the path it came from are kept at the same index in two
 * parallel lists.
 */
package media;

import gui.BasicWindow;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingWorker;

import model.App;

import net.coobird.thumbnailator.Thumbnails;

public class ImageHandling {	
	public static List<File> getThumbnailsFromFolder(List<Image> list, File path, Dimension size) throws FileNotFoundException {
		if (path.exists()) {
			List<File> imagePathList = new ArrayList<File>();
			List<File> obtainedImagePathList = new ArrayList<File>();
			// getFileList throws for an existing path that is not a directory, so the exists check
			// above only handles a missing path.
			imagePathList.addAll(FileHandling.getFileList(path, ".jpg"));
			imagePathList.addAll(FileHandling.getFileList(path, ".png"));
			// Thumbnails are appended to the caller's list; the returned paths match them index by
			// index, because a file that fails to load is left out of both.
			list.addAll(loadImages(imagePathList, size, obtainedImagePathList));
			return obtainedImagePathList;
		} else {
			throw new FileNotFoundException("Impossible to reach " + path);
		}
	}
	
	public static List<Image> loadImages(List<File> pathsToTry, Dimension size, List<File> pathsObtained) {
		final Dialog frame = null;

		final List<Image> images = new ArrayList<Image>();
		final List<File> pathList = new ArrayList<File>();

		// The bar's maximum is the file count, and the worker publishes the index of the file it
		// is starting. With 10 files the bar reaches 9 during the last read, and done() closes the
		// dialog.
		final JProgressBar progressBar = new JProgressBar(0, pathsToTry.size());
		progressBar.setOpaque(false);
		progressBar.setStringPainted(true);
		progressBar.setPreferredSize(new Dimension(250, 25));

        // The dialog is modal, so the setVisible(true) call below blocks this thread until done()
        // hides the dialog or Cancel disposes it.
        final JDialog pleaseWaitDialog = new JDialog(frame, "Loading images", true);


        SwingWorker<Void,Integer> swingWorker = new SwingWorker<Void,Integer>() {
            @Override
            protected Void doInBackground() throws Exception {
            	for(int i=0; i<pathsToTry.size(); i++) {
					publish(i);
					try {
						BufferedImage originalImage = ImageIO.read(pathsToTry.get(i));
						BufferedImage thumbnail = Thumbnails.of(originalImage).size(size.width, size.height).asBufferedImage();
						// This lock pairs with the copy taken after the dialog closes, which may
						// run while the worker is still adding.
						synchronized (images) {
							images.add(thumbnail);
							pathList.add(pathsToTry.get(i));
						}
					} catch (Exception e) {
						App.LOGGER.fine(" > Error while loading " + pathsToTry.get(i));
					}
				}
				return null;
			}
            @Override
            protected void process(List<Integer> chunks) {
            	// Swing may merge several publish calls into one process call, so only the latest
            	// index is shown.
            	Integer percent = chunks.get(chunks.size()-1);
            	progressBar.setValue(percent);
             }
            @Override
            protected void done() {
            	pleaseWaitDialog.setVisible(false);
            	pleaseWaitDialog.dispose();
            }
        };

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(progressBar, BorderLayout.CENTER);
        panel.add(new JButton(new AbstractAction("Cancel") {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Disposing the dialog releases the waiting caller but leaves the worker running.
                pleaseWaitDialog.dispose();
            }
        }), BorderLayout.SOUTH);

        pleaseWaitDialog.getContentPane().add(panel);
        pleaseWaitDialog.setResizable(false);
        pleaseWaitDialog.setBackground(BasicWindow.CARD_CREATION_COLOR);
        pleaseWaitDialog.pack();
        pleaseWaitDialog.setLocationRelativeTo(frame);
        swingWorker.execute();
        pleaseWaitDialog.setVisible(true);
		// These lists are read as soon as the dialog closes, so after Cancel they can hold only
		// part of the results; the lock keeps each image beside its path.
		List<Image> imagesCopy;
		synchronized (images) {
			pathsObtained.addAll(pathList);
			imagesCopy = new ArrayList<Image>(images);
		}
		// Polls every 20 ms until the worker has finished, so even after Cancel the method returns
		// only once the background loop has ended; the images returned are still the copy taken
		// above.
		while(true) {
			if (swingWorker.isDone()) {
				break;
			} else {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e1) {}
			}
		}
		return imagesCopy;
	}

	/**
	 * Scales a BufferedImage image to fit a specific dimension (size).
	 * @param originalImage The image to scale
	 * @param size The cardBoundariesDimension (cardBoundariesDimension representing the maximum size the image should have)
	 * @return BufferedImage
	 */
	public static BufferedImage scale(BufferedImage originalImage, Dimension size) {
		// Dividing by the larger ratio fits the image inside size and keeps its aspect. For
		// example, 800x600 into 200x200 gives ratios 4 and 3, so the result is 200x150. A 100x50
		// image is enlarged to 200x100.
		final float ratio = Math.max((float) originalImage.getWidth() / size.width, (float) originalImage.getHeight() / size.height);
		int dw = (int) (originalImage.getWidth() / ratio);
		int dh = (int) (originalImage.getHeight() / ratio);
		
		// Uses the default screen device, so this needs a display.
		GraphicsConfiguration gfxConfiguration = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		BufferedImage scaledImage = gfxConfiguration.createCompatibleImage(dw, dh);
		Graphics2D g2d = scaledImage.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.drawImage(originalImage, 0, 0, dw, dh, 0, 0, originalImage.getWidth(), originalImage.getHeight(), null);
		g2d.dispose();
		
		return scaledImage;
	}
	
	/**
	 * Copies the source rectangle from (sx1, sy1) to (sx2, sy2) into a new image of exactly that
	 * size, with no rescaling. sx2 must exceed sx1 and sy2 must exceed sy1, or creating the image
	 * fails.
	 */
	public static BufferedImage shrink(Image image, int sx1, int sy1, int sx2, int sy2) {
		int dw = sx2 - sx1;
		int dh = sy2 - sy1;
		
		GraphicsConfiguration gfxConfiguration = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		BufferedImage scaledImage = gfxConfiguration.createCompatibleImage(dw, dh);
		Graphics2D g2d = scaledImage.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.drawImage(image, 0, 0, dw, dh, sx1, sy1, sx2, sy2, null);
		g2d.dispose();

		return scaledImage;
	}
}
