/*
 * Shows a small undecorated, always-on-top launcher frame at the right edge of the main screen,
 * which starts external programs and ends them again. The frame starts collapsed to a strip with
 * only the red mover label showing. Clicking the mover widens it to show two launch buttons and a
 * close label. Every click goes through mouseClicked, which picks the action from the clicked
 * component's text. Started processes are recorded in one static list shared by the main thread
 * and the event thread, and the close label destroys them before exiting.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class Biolauncher extends JFrame implements WindowFocusListener, MouseListener, MouseMotionListener {

/**
 * Collapsed width matches the mover label's right edge (4 + 20), so only the mover stays visible
 * while the frame is hidden.
 */
private static final int HIDDENWIDTH  = 24;
private static final int WIDTH        = 180;
private static final int HEIGHT       = 60;
private boolean fullSize;
private Point initialClick;
private int posX;
private int posY;
private int maxY;
private int hiddenPosX;

/**
 * Holds each process that started without error; entries are never removed, even after a child
 * ends, and the list is read only when the close label is clicked.
 */
private static final List<Process> processes = new CopyOnWriteArrayList<Process>(); 

/**
 * Each command array goes to ProcessBuilder unchanged (executable first, then arguments), and the
 * matching directory string becomes the child's working directory.
 */
private final static String[] dspCMD = {"\\\\appserver.example\\21gis\\cos_apps\\cosmos.rt\\bin\\cosrun.exe", "-prj", "\\\\appserver.example\\21gis\\cos_apps\\dsp2000\\dspges\\Dspges.prj"};
private final static String dspDir = "\\\\appserver.example\\21gis\\cos_apps\\cosmos.rt\\bin";

private final static String[] dipCMD = {"\\\\appserver.example\\forecast\\DIP\\app\\DIP.exe", "OS_USR=S"}; 
private final static String dipDir = "\\\\appserver.example\\forecast\\DIP\\app";
private final static String[] notepadCMD = {"notepad.exe"};

private final static String[] katMouseCMD = {"C:\\Archivos de Programa\\KatMouse\\KatMouse.exe"};
private final static String katMouseDir = "C:\\Archivos de Programa\\KatMouse";

private final static String[] dirCMD = {"cmd", "/C", "dir"};       

	public Biolauncher(){
		super();
                JLabel mover = new JLabel("<>", SwingConstants.CENTER);
                JButton dsp = new JButton("DSP");
                JButton dip = new JButton("DIP");
                JLabel x = new JLabel("X", SwingConstants.CENTER);
   
                mover.setBounds(4,4,20,52);
                mover.setBackground(Color.red);
                mover.setForeground(Color.white);
                mover.setOpaque(true);
                mover.addMouseListener(this);
                mover.addMouseMotionListener(this);
                
                dsp.setBounds(30,10,60,40);
                dsp.addMouseListener(this);
                
                dip.setBounds(95,10,60,40);
                dip.addMouseListener(this);
                
                x.setBounds(158,0,22,22);
                x.setBackground(Color.red);
                x.setForeground(Color.white);
                x.setOpaque(true);
                x.addMouseListener(this);
                
                setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                addWindowFocusListener(this);
                setAlwaysOnTop(true);
                setFocusable(true);
                setUndecorated(true);
                GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
                int resX = gd.getDisplayMode().getWidth();
                int resY = gd.getDisplayMode().getHeight();
                // With a 1920x1080 display: posX = 1740, hiddenPosX = 1896, posY = 540 - 30 = 510
                // and maxY = 1020, so the frame is vertically centred and can be dragged down to
                // touch the bottom edge.
                posX = resX-WIDTH;
                hiddenPosX = resX-HIDDENWIDTH;
                posY = resY/2 - HEIGHT/2;
                maxY = resY - HEIGHT;
                
                
                // With no layout manager, the setBounds calls above are absolute positions in the
                // content pane; at full width 180 the close label (158 + 22) sits flush with the
                // right edge.
                setLayout(null);
                add(mover);
                add(dsp);
                add(dip);
                add(x);
                addMouseListener(this);
                addMouseMotionListener(this);
                fullSize = false;
                getContentPane().setBackground(Color.orange);
                setIconImage(createFDImage());
                // setUndecorated was called earlier because Swing rejects it once the frame is
                // displayable, and the constructor runs before setVisible.
                setBounds(hiddenPosX,posY,HIDDENWIDTH,HEIGHT);
                setDefaultLookAndFeelDecorated(false);

        }
	/**
	 * Keeps the current y, so a height chosen by dragging survives collapsing and expanding; only
	 * x and width switch between the precomputed pairs.
	 */
	public void setFullSize(boolean b){
                Point loc = getLocation();
                int y = loc.y;
                fullSize = b;
		if(fullSize)
			setBounds(posX,y,WIDTH,HEIGHT);
		else
			setBounds(hiddenPosX,y,HIDDENWIDTH,HEIGHT);
	}
        public void toggleFullSize(){
            if(fullSize)
            	setFullSize(false);
            else
                setFullSize(true);
        }

        @Override
        public void mousePressed(MouseEvent e){
            // Records the grip point in the pressed component's coordinates; mouseDragged measures
            // movement from it, so a drag must begin with a press.
            initialClick = e.getPoint();
            getComponentAt(initialClick);
        }
        @Override
        public void mouseReleased(MouseEvent e){}
        @Override
        public void mouseEntered(MouseEvent e){}
        @Override
        public void mouseExited(MouseEvent e){}
        @Override
        public void mouseClicked(MouseEvent e){
            // The frame itself also sends clicks here, and its source is neither a label nor a
            // button, so s keeps this default and only the final branch runs.
            String s = "void";
            Process process = null;
            if (e.getSource() instanceof JLabel) {
                JLabel label = (JLabel) e.getSource();
                s = label.getText();
            }
            if (e.getSource() instanceof JButton) {
                JButton button = (JButton) e.getSource();
                s = button.getText();
            }
            System.out.println(s + " clicked!");
            // Actions depend on the visible text, so changing a label's or button's caption
            // changes what it does.
            if (s.equals("<>")){
                System.out.println("mostrar/ocultar");
                toggleFullSize();                
            } else if (s.equals("DIP")){
                System.out.println("ejecutando DIP");
                process = createProcess(dipCMD, dipDir);
                if (process != null) processes.add(process);
                // Collapses after a launch whether or not the start succeeded.
                setFullSize(false);
            } else if (s.equals("DSP")){
                System.out.println("ejecutando DSP");
                process = createProcess(dspCMD, dspDir);
                if (process != null) processes.add(process);
                setFullSize(false);
            } else if (s.equals("X")){
                System.out.println("cerrando");
                // Children are only sent destroy, and the exit that follows ends the JVM without
                // waiting for them.
                closeProcess(processes);                
                System.exit(0);
            } else
                System.out.println("return");
        }
        @Override
        public void mouseDragged(MouseEvent e){
            int x,y,newX,newY,ox,oy;
            final int dx,dy;
            Point loc;
            loc = getLocation();
            x = loc.x;
            y = loc.y;
            ox = x + e.getX();
            oy = y + e.getY();

            // Since ox - (x + initialClick.x) reduces to e.getX() - initialClick.x, pressing the
            // mover at y=10 and dragging to y=25 gives dy = 15. The frame moves, so later events
            // keep the same grip point.
            dx = ox - (x+initialClick.x);
            dy = oy - (y+initialClick.y);

            newX = x+dx;
            newY = y+dy;

            // only vertical movement, clamped to the screen
            if (newY > maxY) setLocation(x,maxY);
            else if (newY < 0) setLocation(x,0);
            else setLocation(x,newY);
        }
        @Override
        public void mouseMoved(MouseEvent e){}
		
		@Override
		public void windowGainedFocus(WindowEvent e){
        }
		@Override
		public void windowLostFocus(WindowEvent e){
                    // Re-asserting always-on-top is skipped once the window is closed (disposed), so a
                    // closed frame is not pulled back to the front.
                    if (isDisplayable()){
                        // toggling always-on-top brings the window back to the front
                        setAlwaysOnTop(false);
                        setAlwaysOnTop(true);
                    System.out.println("focus lost");
                    }
		}
   protected static Image createFDImage() {
 	// Draws a 16x16 orange icon with a red square at (4,4) to (9,9), matching the frame's colours.
 	BufferedImage image = new BufferedImage(16,16,BufferedImage.TYPE_INT_RGB);
 	Graphics g = image.getGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, 16, 16);
        g.setColor(Color.RED);
        g.fillRect(4, 4, 6, 6);
	g.dispose();
	return image;
    }
    
        public static Process createProcess(String[] cmdline, String wd){
          Process process = null;
          // When wd is null the child inherits this JVM's working directory.
          ProcessBuilder pb = new ProcessBuilder(cmdline);
          if (wd != null) 
              pb.directory(new File(wd));
          // The child's standard streams are connected to this JVM's own console.
          pb.inheritIO();
          try {
            process = pb.start();
          } catch(IOException e){
              e.printStackTrace();
          }
          return process;
        }
        
        public static void closeProcess(List<Process> list){
            // Iterating the copy-on-write list walks a snapshot, so a process added during the
            // loop is not destroyed.
            for (Process child:list)
                if (child != null) 
                    child.destroy();
        }

	    public static void createAndShowGUI() {
	        //Create and set up the window.
           try {
                // Set before the frame is built, so its components use the system look; any
                // failure is ignored and the default look stays.
                UIManager.setLookAndFeel(
                    UIManager.getSystemLookAndFeelClassName());
            } catch (Exception ex) {}
        	Biolauncher launcher = new Biolauncher();
            launcher.setVisible(true);
        }
        
        public static void main(String[] args){
            Process process = null;
            // The frame is built and shown on the event dispatch thread, while main continues
            // straight on to start processes.
            SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI();
            }
        });
            
            System.out.println("Ejecutando KatMouse y DSP:");

            // These starts run on the main thread while the window is built on the event thread;
            // the list is copy-on-write, so clicks may add to it or walk it meanwhile.
            process = createProcess(katMouseCMD, katMouseDir);
            if (process != null) processes.add(process);
            process = createProcess(dspCMD, dspDir);
            if (process != null) processes.add(process);
        }
}
