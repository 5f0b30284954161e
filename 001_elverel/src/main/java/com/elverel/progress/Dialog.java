/*
 * Builds a small Swing progress window with a bold status line, a progress bar and a details line,
 * and offers synchronized setters so that other threads can change them. main first shows and
 * centres the window through createAndShowGUI. Only then does it hand the returned panel to
 * Server.start, which blocks while it applies client commands to the panel. getImage loads a
 * classpath resource fully into memory to make the window icon. Closing the window ends the whole
 * process.
 */
package com.elverel.progress;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * The Java GUI for a dialog. Set the text for
 * the top, the bottom label, and advance the position of the
 * progress bar. The main method shows the dialog and then runs
 * a socket server that receives the updates.
 */
public class Dialog extends JPanel {
    private static final long serialVersionUID = 1L;
    private JLabel topLabel;
    private JProgressBar progressBar;
    private JLabel bottomLabel;

    public Dialog(JDialog parent) {
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

        Border padding = BorderFactory.createEmptyBorder(20,20,5,20);
        setBorder(padding);

        // The blank text gives the label a preferred width, so pack() sizes the dialog to that
        // width instead of to empty labels.
        topLabel = new JLabel("                                                                        ");
        topLabel.setBorder(BorderFactory.createEmptyBorder(0,0,5,0));
        Font f = topLabel.getFont();
        f = f.deriveFont(Font.BOLD);
        topLabel.setFont(f);

        // The maximum is 10 until setStepCount or addStepCount changes it, and the value starts at
        // 0.
        progressBar = new JProgressBar(0, 10);

        bottomLabel = new JLabel("                                                                        ");
        bottomLabel.setBorder(BorderFactory.createEmptyBorder(5,0,0,0));

        add(topLabel);
        add(progressBar);
        add(bottomLabel);
    }

    public synchronized void setStatus(String status) {
        topLabel.setText(status);
    }
    
    public synchronized void setDetails(String msg) {
        bottomLabel.setText(msg);
    }

    /**
     * Only the maximum is replaced and the current value is kept, although the bar's model lowers
     * the value if it now exceeds the new maximum.
     */
    public synchronized void setStepCount(int count) {
        progressBar.setMaximum(count);
    }
    
    public synchronized void addStepCount(int count) {        
        progressBar.setMaximum(progressBar.getMaximum() + count);
    }
    
    /**
     * The bar's model caps the value at the maximum, so increments past the end leave the bar full
     * and the printed step stays at the maximum.
     */
    public synchronized void incrementStep() {
        progressBar.setValue(progressBar.getValue() + 1);
        System.out.println("Step " + progressBar.getValue() + " / " + progressBar.getMaximum());
    }

    private static Dialog createAndShowGUI() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch(Exception e) {
            e.printStackTrace();
        }
        // With a null owner, Swing gives the dialog a shared hidden frame as its owner. Setting
        // the icon on that frame below is how the icon reaches the dialog.
        JDialog dialog = new JDialog((JFrame) null,
                "Tableau Initialization Progress");

        // Set the icon
        Frame owner = (Frame) dialog.getOwner();
        Image icon = getImage(Dialog.class, "icon.png");
        owner.setIconImage(icon);

        // Add listener
        dialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    System.exit(0);
                }
            });

        Dialog content = new Dialog(dialog);
        content.setOpaque(true);

        // Add gui
        dialog.setContentPane(content);
        dialog.pack();

        // Centres the dialog by halving the space left around it: on a 1920x1080 screen a 400x120
        // dialog goes to (760, 480). This needs pack() to have run first so the bounds are real.
        Rectangle bounds = dialog.getBounds();
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        size.width -= bounds.width;
        size.height -= bounds.height;
        dialog.setLocation(size.width/2, size.height/2);
        dialog.setVisible(true);
        return content;
    }
    
    /**
     * The filename is resolved relative to relativeClass's package. The result is null if the
     * resource is missing or reading fails, and the stream is closed in either case.
     */
    public static Image getImage(final Class relativeClass, final String filename) {
        Image returnValue = null;
        final InputStream is = relativeClass.getResourceAsStream(filename);
        if (is != null) {
            final BufferedInputStream bis = new BufferedInputStream(is);
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                int ch;
                while ((ch = bis.read()) != -1) {
                    baos.write(ch);
                }
                returnValue = Toolkit.getDefaultToolkit().createImage( baos.toByteArray() );
            } catch (final IOException exception) {
                System.err.println("Error loading: " + filename);
            } finally {
                try {
                    bis.close();
                } catch (final IOException ignored) {
                }
            }
        }
        return returnValue;
    }

    /**
     * The GUI must come first because Server.start loops forever and never returns. The default
     * port 3729 is replaced by the first argument, which must be a valid integer.
     */
    public static void main(String[] args) throws IOException {
        int port = 3729;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        }
        Dialog d = createAndShowGUI();
        Server.start(port, d);
    }
}
