package net.dalmedex;

import java.awt.Color;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;
import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.dalmedex.finalrender.AutoRenderOptions;
import net.dalmedex.finalrender.FinalRenderCallback;
import net.dalmedex.finalrender.FinalRenderOptions;
import net.dalmedex.finalrender.FinalRenderOptionsDialog;
import net.dalmedex.finalrender.FinalRenderPipe;
import net.dalmedex.finalrender.FinalRenderPropertiesUtility;
import net.dalmedex.finalrender.FinalRenderTest;

/**
 * This class contains static methods to be called from the IceRender client (plugin).
 *
 */

public class IceRender {
	
	private static final float BASE_BRIGHTNESS_GAMMA = 6000.0f;
	private static final float BASE_BRIGHTNESS_EXP   = 9000.0f;
	
	/**
	 * Lighting parameters
	 *
	 */
	public enum LightParams {
		LIGHT_TYPE, COLOR_R, COLOR_G, COLOR_B, BRIGHTNESS, 
		ORIGIN_X, ORIGIN_Y, ORIGIN_Z,
		TARGET_X, TARGET_Y, TARGET_Z,
		SPOT_ANGLE, SPOT_SHADOW_ANGLE,
		SHADOW_TYPE,
		SHADOW_QUALITY,
		GI_QUALITY,
		SHADOW_SOFTNESS,
		PHOTON_ENERGY_MULT,
		AREA_TYPE, 
		AREA_DIM_X,
		AREA_DIM_Y,
		
		SHADOW_QUALITY_OVERRIDE,
		SHADOW_QUALITY_SHMAP_SIZE_LOW,
		SHADOW_QUALITY_SHMAP_SIZE_MEDIUM,
		SHADOW_QUALITY_SHMAP_SIZE_HIGH,
		SHADOW_QUALITY_AREA_SAMPLES_LOW,
		SHADOW_QUALITY_AREA_SAMPLES_MEDIUM,
		SHADOW_QUALITY_AREA_SAMPLES_HIGH,
		
		PHOTONS_OVERRIDE, PHOTONS_NUMBER, CAUSTICS_ENABLE
	};
	
	public static FinalRenderOptionsDialog frOptionsDialog;
	
	private static FinalRenderOptions optionsToRenderWith;
	
	public static IceRenderClientInterface iceRenderClient;
	
	private static AutoRenderOptions autoRenderOptions;
	
	/**
	 * Returns the auto render options, creating them if they do not exist
	 * @return autoRenderOptions
	 */
	public static AutoRenderOptions getAutoOptionsToRenderWith() {
		
		// Created on first use, so this getter never returns null.
		if (autoRenderOptions == null)
			autoRenderOptions = new AutoRenderOptions();
		return autoRenderOptions;
		
	}
	
	/**
	 * Returns the IceRender options with any changes that will affect rendering by assigning the final current render settings
	 * @return optionsToRenderWith
	 */
	public static FinalRenderOptions getOptionsToRenderWith() {
		
		// Created on first use, so this getter never returns null.
		if (optionsToRenderWith == null)
			optionsToRenderWith = new FinalRenderOptions();
		return optionsToRenderWith;
		
	}
	
	/**
	 * Set the options that will be used during raytracing
	 * @param opts	opts
	 */
	public static void setOptionsToRenderWith(FinalRenderOptions opts) {
		
		// Null is accepted; the next getter call or render recreates default options.
		optionsToRenderWith = opts;
		
	}
	
	/**
	 * Returns the baseBrightness with options passed in
	 * @param frOptions		frOptions
	 * @return baseBrightness
	 */
	public static float getBaseBrightness(FinalRenderOptions frOptions) {
		
		float base_brightness;
		// Methods 0 and 3 use the gamma base of 6000; every other value, including unknown ones,
		// uses 9000.
		if (frOptions.getInt("toneMethod") == 0 || frOptions.getInt("toneMethod") == 3)
			base_brightness = BASE_BRIGHTNESS_GAMMA;
		else
			base_brightness = BASE_BRIGHTNESS_EXP;
		
		return base_brightness;
		
	}
	
	
	/**
	 * Shared by the render thread and the dialog handlers; read only after the modal dialog has
	 * returned.
	 */
	private static boolean proceed = true;
	private static boolean showFXFinishesMessage = true;
	
	/**
	 * The main raytracing method
	 * @param doAnimation			doAnimation
	 * @param renderStyle			renderStyle
	 */
	@SuppressWarnings("serial")
	private synchronized static void renderFinalRender(boolean doAnimation, int startFrame, int endFrame, FinalRenderOptions.RenderStylesEnum renderStyle) {
		
		// Create the options to use for final render if they currently do not exist
		if (optionsToRenderWith == null)
			optionsToRenderWith = new FinalRenderOptions( );
		
        FinalRenderTest frTest = new FinalRenderTest( );
        
        // The pipe exists before any prompt; lights are counted on it before the prompts below
        // read getLightCount().
        final FinalRenderPipe frPipe = new FinalRenderPipe(frTest, doAnimation, startFrame, endFrame);
        
        // this will count the lights in the scene
        iceRenderClient.traverseGeometry(frTest, frPipe, 0, IceRenderClientInterface.IceRenderTraverseGeometryMode.COUNT_LIGHTS, iceRenderClient.getSmoothAngle( ));

        // Reset on every run so a cancel from an earlier render does not block this one.
        proceed = true;
        
        // The FX warning is skipped for the AUTO style, when materials are disabled, or once the
        // user has opted out.
        if (proceed && renderStyle != FinalRenderOptions.RenderStylesEnum.AUTO && optionsToRenderWith.getBoolean("materialsEnable") && showFXFinishesMessage) {
        	
			// Warn user about FX Finishes
			
        	final JDialog dialog = new JDialog(iceRenderClient.getMainFrame( ));
        	dialog.setTitle("Render with FX Finishes");
        	// Modal, so setVisible(true) below blocks until Continue, Cancel or closing disposes
        	// the dialog; proceed is settled before the lighting checks run.
        	dialog.setModal(true);
        	
        	int w = 350, h = 200;
        	
        	dialog.setSize(w, h);
        	dialog.setResizable(false);
        	int MARGIN = 10;
			int CUR_HEIGHT = MARGIN;
			
        	// Panel
        	
			JPanel panel = new JPanel();
			panel.setBackground(Color.white);
			// With no layout manager every child is placed by its setBounds: the panel is 330
			// wide, the label 310 wide at y 10, the checkbox at x 65 and y 100, the buttons at y
			// 130.
			panel.setLayout(null);
			panel.setBounds(0, 0, w - MARGIN * 2, h - MARGIN * 2);
			
        	// Message
			
			JLabel label = new JLabel("<html>Some manufacturers have provided FX Finishes that produce better rendered results.  Using these finishes will usually"
					+ " require more time for rendering.<br><br>To turn off the FX Finishes, open the ICErender Settings dialog and click \"Use no FX Finishes\" " +
						"on the FX Finishes tab.</html>");
			label.setBounds(MARGIN, CUR_HEIGHT, panel.getWidth( ) - (MARGIN * 2), 80);
			CUR_HEIGHT += label.getHeight( ) + MARGIN;
			panel.add(label);
			
			// Checkbox
			
			JCheckBox checkBox = new JCheckBox("Do not show this message again.");
			checkBox.setBounds((panel.getWidth( ) - 200) / 2, CUR_HEIGHT, 200, 20);
			checkBox.addItemListener(new ItemListener() {
				
				@Override
				public void itemStateChanged(ItemEvent e) {
					
					// Ticking the box suppresses later warnings whichever button closes the
					// dialog; unticking it before closing keeps them.
					showFXFinishesMessage = !((JCheckBox)e.getSource( )).isSelected( );
					
				}
			});
			panel.add(checkBox);
			CUR_HEIGHT += checkBox.getHeight( ) + MARGIN;
			
			int CONT_WIDTH = 80, CANC_WIDTH = 70;
			// Centers the pair: (330 - 80 - 70) / 2 = 90, so Continue sits at x 90 and Cancel at
			// 90 + 80 + 10 = 180.
			int BUTTON_MARGIN = (panel.getWidth( ) - CONT_WIDTH - CANC_WIDTH) / 2;
			
			// Continue
			
			JButton continueButton = new JButton("Continue");
			continueButton.setBounds(BUTTON_MARGIN, CUR_HEIGHT, CONT_WIDTH, 20);
			continueButton.addActionListener(new AbstractAction() {
				
				public void actionPerformed(ActionEvent e) {
					
					dialog.setVisible(false);
					dialog.dispose( );
				}
				
			});
			panel.add(continueButton);
			
			// Cancel
			
			JButton cancelButton = new JButton("Cancel");
			cancelButton.setBounds(BUTTON_MARGIN + continueButton.getWidth( ) + MARGIN, CUR_HEIGHT, CANC_WIDTH, 20);
			cancelButton.addActionListener(new AbstractAction() {
				
				public void actionPerformed(ActionEvent e) {
					
					proceed = false;
					
					dialog.setVisible(false);
					dialog.dispose( );
				}
				
			});
			panel.add(cancelButton);
			
			dialog.addWindowListener(new WindowAdapter() {
				
				@Override
				public void windowClosing(WindowEvent arg0) {
						
					// Closing the window counts as Cancel.
					proceed = false;
					
					dialog.setVisible(false);
					dialog.dispose( );
					
				}
				
			}); 
			
			dialog.add(panel);
			dialog.validate( );
        	dialog.setVisible(true);
        	
        }
    	
        // The lighting prompts run only if the render was not cancelled, auto lighting is off and
        // the style is not AUTO.
        if (proceed && !optionsToRenderWith.getBoolean("enableAutoLighting") && renderStyle != FinalRenderOptions.RenderStylesEnum.AUTO) {
        	
        	// Check if there are lights
        	
        	if (iceRenderClient.getLightCount( ) > 0) {
        		
        		if (optionsToRenderWith.getBoolean("enableArrayOfLights")) {
	        		// Ask if the user would still like to have lights placed, given the scene has light accessories loaded
	        		
	        		String options[] = { "Yes, automatically add more lights", "No, do not add more lights" };
	        		
	        		int result = JOptionPane.showOptionDialog(iceRenderClient.getMainFrame( ), "ICE has noticed that you have User Lights or Light"
	        				+ " Accessories in the scene.\n\nWould you like to also automically place more lights during rendering?", "Automatically add lights", 
	        					JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, 0);
	        		
	        		// Only "No" (index 1) turns automatic lights off; closing the prompt returns
	        		// -1 and keeps them on.
	        		if (result == 1) {
	        			
	        			// User does not want to have lights automatically placed
	        			
	        			optionsToRenderWith.set("enableArrayOfLights", false);
	        			iceRenderClient.updateMenuItems(optionsToRenderWith);
	        			
	        		}
	        		
        		}
        		
        	} else {
        		
        		// Ask if the user would like lights to be automatically placed

        		if (!optionsToRenderWith.getBoolean("enableArrayOfLights") && !optionsToRenderWith.getBoolean("enableEnvironmentLight")) {

        			String options[] = { "Automatically add lights", "Environment Light", "Enable Both", "Cancel" };

        			int result = JOptionPane.showOptionDialog(iceRenderClient.getMainFrame( ), "ICE has noticed that you do not have User Lights or Light"
        					+ " Accessories in the scene.\n\nWould you like to turn on the \"Automatically add lights\" setting,"
        					+ " which will place lights in the scene during rendering?\n\nOr, would you like to turn on the \"Environment Light\" which will"
        					+ " illuminate the scene from all directions?", "Missing Lights",
        					JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, 0);

        			// Indices follow the options array: 0 lights, 1 environment, 2 both, 3 cancel.
        			// Closing the prompt returns -1, which enables nothing and still renders. Menu
        			// items are refreshed only when the light array is switched on.
        			if (result == 0 || result == 2) {

        				// Automatic Lighting

        				optionsToRenderWith.set("enableArrayOfLights", true);

        				iceRenderClient.updateMenuItems(optionsToRenderWith);

        			}

        			if (result == 1 || result == 2)
        				optionsToRenderWith.set("enableEnvironmentLight", true);

        			if (result == 3)
        				proceed = false;

        		}
        		
        	}
			
        }
		
		// Threads start in this order: process, connect, translate, listen. A cancelled render
		// launches none and removes the pipe from its list.
		if (proceed) {
			
			frPipe.launchProcessThread( );
			frPipe.connect( );
			
	        frPipe.launchTranslateThread(frPipe, renderStyle);
	        
			frPipe.launchListenUpdateThread( );
			
		} else frPipe.removeFromList( );
	    
	}
	
	/**
	 * Executes a new thread to render
	 * @param doAnimation	doAnimation
	 */
	public static void executeFinalRenderThread(final boolean doAnimation, final int startFrame, final int endFrame, final FinalRenderOptions.RenderStylesEnum renderStyle) {
		
       (new Thread("executeFinalRenderThread") {
    	   
            public void run() {
            	
            	// Returns at once; concurrent requests wait on renderFinalRender's class lock.
            	renderFinalRender(doAnimation, startFrame, endFrame, renderStyle);
            	
            }
            
        }).start();
		
	}
	
	/**
	 * Baking (Manual Lightmapping Workflow)
	 */
	public static void bakeWithFinalRenderThread() {
		
		new Thread() {
			
			@Override
			public void run() {
				
				// Create options if they do not exist

				if (optionsToRenderWith == null)
					optionsToRenderWith = new FinalRenderOptions( );
				
				// The bake flags go on a copy placed in the shared field while renderFinalRender
				// starts the render, whose translate thread keeps that copy for every pass. The
				// previous options object is put back afterwards, so the bake settings do not
				// remain in the field.
				FinalRenderOptions backupOptions = optionsToRenderWith;
				
				// Copy the options
				FinalRenderOptions copyOptions = new FinalRenderOptions(backupOptions);
				
				optionsToRenderWith = copyOptions;
				
				copyOptions.set("bakeLightmaps", true);
				copyOptions.enableAO = true;
				copyOptions.set("bakeEdgeWidth", 0);
				
				// Baking renders as a still in the PHOTO style, so the FX warning and lighting
				// prompts above can still appear.
				renderFinalRender(false, -1, -1, FinalRenderOptions.RenderStylesEnum.PHOTO);
				
				optionsToRenderWith = backupOptions;
				
			}
			
		}.start( );
		
	}
	
	public static void openFinalRenderOptions(JFrame parent, FinalRenderOptions.Styles3DEnum style3D, FinalRenderOptions.RenderStylesEnum styleRender, FinalRenderOptionsDialog.RenderSettingsContext settingsCont) {
		
		// Create options if they do not exist

		if (optionsToRenderWith == null)
			optionsToRenderWith = new FinalRenderOptions( );
		
		// The dialog is built once and reused; later opens reload it from the current render
		// options.
		if (frOptionsDialog == null)
			frOptionsDialog = new FinalRenderOptionsDialog(parent, optionsToRenderWith);
		else
			frOptionsDialog.uponOpenInitOptions(optionsToRenderWith);
		
		frOptionsDialog.showUI(style3D, styleRender, settingsCont);
		
	}
	
	public static void updateFinalRenderOutputFilename() {
		
		// While the dialog is open its working copy and filename field are updated; otherwise the
		// render options are, and nothing happens if neither exists.
		if (frOptionsDialog != null && FinalRenderOptionsDialog.isOpen) {
			
			frOptionsDialog.currentOptions.setOutputFilename( );
			frOptionsDialog.filenameText.setText(frOptionsDialog.currentOptions.outputFilename);
			
		} else if (optionsToRenderWith != null)
			optionsToRenderWith.setOutputFilename( );
		
	}
	
	/**
	 * Save screenshot.
	 * @param image			image
	 * @param file			file
	 * @param overwrite		overwrite
	 */	
	public static void saveScreenShot(BufferedImage image, File file, boolean overwrite) 
    {
        // A null image or file is reported on standard output and ignored; nothing is thrown.
        if(image == null) {
            System.out.println("ERROR: ICE cannot save screenshot - Image is NULL");
            return;
        }

        if(file == null) {
            System.out.println("ERROR: File is NULL");
            return;
        }

                
        // Only an explicit No cancels; closing the prompt continues and overwrites.
        if(!overwrite && file.exists() && (JOptionPane.showConfirmDialog(null, "File already exits, overwrite?", "Saving screenshot", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION))
            return;

        try
        {
           	// Always written as JPEG, whatever the file's extension.
           	Iterator<ImageWriter> iter = ImageIO.getImageWritersByFormatName("jpg");

           	//  get the first writer 
            ImageWriter writer = iter.next();

            //  get the default parameters for the format 
            ImageWriteParam iwp = writer.getDefaultWriteParam();
      
            iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            // 1.0 requests the writer's highest-quality, least-compressed output.
            iwp.setCompressionQuality( 1.0f );

            //  grab a stream for output; the stream writes over a file without shortening it, so
            //  an old file is removed first
            file.delete();
            FileImageOutputStream output = new FileImageOutputStream(file);
            try {
                writer.setOutput(output);
                IIOImage ioimage = new IIOImage(image, null, null);
                writer.write(null, ioimage, iwp);
                writer.dispose();
            } finally {
                output.close();
            }
            
        } catch (IOException IOerr) {
            System.out.println("Error saving screenshot: " + IOerr.getMessage());
        }
    }
	
	/**
	 * For a given x,y point, find the screen bounds that contains the point.
	 * @param x		x coord
	 * @param y		y coord
	 * @return 		rectangle
	 */
	public static Rectangle getScreenBounds(int x, int y) {
		
		Rectangle rv = null;
		
		//get the current GraphicsEnvironment
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment( );
		
		//get the array of GraphicsDevice objects
		GraphicsDevice[] gs = ge.getScreenDevices( );
		
		// for each device
		for (int i=0; i < gs.length; i++) {
			
			// get the array of GraphicsConfiguration objects
			GraphicsConfiguration[] gc = gs[i].getConfigurations( );

			// for each graphics configuration
			for ( int j = 0; j < gc.length; j++ ) {

				Rectangle r = gc[j].getBounds( );
				
				// Left and top edges are inclusive, right and bottom exclusive, so a point on the
				// border between two side-by-side screens matches only one. Example: with screens
				// covering x 0..1919 and 1920..3839, x = 1920 belongs to the second.
				if (r.x <= x && (r.x+r.width) > x && r.y <= y && (r.y+r.height) > y) {
					
					rv = r;
					// Pushing i past the end and breaking leaves both loops, so the first matching
					// configuration wins; null is returned when no screen contains the point.
					i = gs.length;
					break;
					
				}
				
			}
			
		}
		
		return rv;
		
	}
	
	/**
	 * For a given rectangle, find the first screen bounds that intersects the rectangle.
	 * @param containingRect		containingRect
	 * @return 						rectangle
	 */
	public static Rectangle getScreenBounds(final Rectangle containingRect) {
		
		Rectangle rv = getScreenBounds(containingRect.x, containingRect.y);
		
		if (rv == null) rv = getScreenBounds(containingRect.x + containingRect.width/2, containingRect.y + containingRect.height/2);
		
		// The remaining probes try the bottom-right, bottom-left and top-right corners; since
		// right and bottom edges are exclusive, these points lie just outside the rectangle. Null
		// is returned if no probe hits a screen.
		if (rv == null) rv = getScreenBounds(containingRect.x + containingRect.width, containingRect.y + containingRect.height);
		
		if (rv == null) rv = getScreenBounds(containingRect.x, containingRect.y + containingRect.height);
		
		if (rv == null) rv = getScreenBounds(containingRect.x + containingRect.width, containingRect.y);
		
		return rv;
		
	}
	
	/**
	 * This will adjust the main window, if possible, and resize the 3D component to at least width3d x height3d.
	 * If the resized window and component would be out of bounds of the screen, it will adjust.
	 * @param width3d					the width of the 3d component
	 * @param height3d					the height of the 3d component
	 * @param forceProportions			whether or not to make the proportions match
	 */
	public static void resizeMainWindow(int width3d, int height3d, boolean forceProportions) {
		
		Rectangle r = iceRenderClient.get3dComponent( ).getBounds( );
		Rectangle r2 = iceRenderClient.getMainFrame( ).getBounds( );
		
		// Frame size minus 3D component size is the space the frame uses outside the component,
		// and it is added back to every requested size. Example: a 1000x800 frame around a 960x700
		// component gives 40 x 100.
		int frame_x = r2.width - r.width;
		int frame_y = r2.height - r.height;
		
		Rectangle ss = getScreenBounds(r2);
		
		if (ss == null) return;
		
		// Scaling happens only when proportions are forced and the request plus overhead does not
		// fit the screen. The 3D aspect a is kept and the side that hits the screen first is
		// shrunk, so height3d must be non-zero here. Example: 1920x1080 requested on a 1920x1080
		// screen with 40x100 overhead gives a_r 1.66 < a_s 1.78, so height becomes 980 and width
		// floor(980 * 1.778) = 1742.
		if (forceProportions && ((width3d + frame_x) > ss.width || (height3d + frame_y) > ss.height)) {
			
			float a_s = (float)ss.width / (float)ss.height;
			float a_r = (float)(width3d + frame_x) / (float)(height3d + frame_y);
			float a = (float)width3d / (float)height3d;
			
			if (a_r > a_s) {
				
				// width is the limiting dimension
				width3d = ss.width - frame_x;
				height3d = (int)Math.floor(width3d / a);
				
				if (height3d + frame_y > ss.height) {
					// still out of bounds for height, adjust height
					height3d = ss.height - frame_y;
					width3d = (int)Math.floor(height3d * a);
				}
				
			} else {
					
				// height is the limiting dimension
				height3d = ss.height - frame_y;
				width3d = (int)Math.floor(height3d * a);
				
				if (width3d + frame_x > ss.width) {
					// still out of bounds for width, adjust width
					width3d = ss.width - frame_x;
					height3d = (int)Math.floor(width3d / a);
				}
				
			}			
	
		}
			
		// Without forced proportions an oversized request is dropped and nothing is resized.
		if (width3d + frame_x > ss.width || height3d + frame_y > ss.height)
			return;
		
		int diff_x = width3d - r.width;
		int diff_y = height3d - r.height;
		
		// The component is resized first, then the frame grows by the same deltas so the overhead
		// stays constant.
		iceRenderClient.get3dComponent( ).setBounds(r.x, r.y, width3d, height3d);
		iceRenderClient.get3dComponent( ).validate( );
		
		int newW = r2.width + diff_x;
		int newH = r2.height + diff_y;
		
		// The check above guarantees the new frame fits the screen, so pulling x and y back from
		// the right and bottom edges never moves them past the left or top edge.
		int x = Math.max(r2.x, ss.x);
		if (x + newW > ss.x + ss.width) x = ss.x + ss.width - newW;
		
		int y = Math.max(r2.y, ss.y);
		if (y + newH > ss.y + ss.height) y = ss.y + ss.height - newH;
		
		iceRenderClient.getMainFrame( ).setBounds(x, y, newW, newH);
		iceRenderClient.getMainFrame( ).validate( );
		
	}

	/**
	 * Provides a list of lights
	 * @return		list of lights
	 */
	public static ArrayList<float[]> provideLightData() {
		
		ArrayList<float[]> lights = new ArrayList<float[]>( );
		
		FinalRenderPipe.createArrayOfLights(getOptionsToRenderWith(), false, null, true, lights);
	
		return lights;
		
	}
	
	/**
	 * Adjust the color based on tone mapping
	 * @param options		options
	 * @param color			color
	 */
	public static void adjustForToneMap(FinalRenderOptions options, float[] color) {
		
		// Only tone methods 1 and 2 are adjusted; any other value leaves color untouched. Each
		// channel is mapped through 0.058 * 1.01743^(c * 255), and all three channels are scaled
		// by the largest mapped/original ratio so their proportions are kept. Example: (1, 0.5, 0)
		// maps to about 4.76 and 0.53, giving ratios 4.76 and 1.05, so the color becomes about
		// (4.76, 2.38, 0).
		if (options.getInt("toneMethod") == 1 || options.getInt("toneMethod") == 2) {
			
			float result1 = (float)(0.058f * Math.pow(1.0174332f, color[0] * 255));
			float result2 = (float)(0.058f * Math.pow(1.0174332f, color[1] * 255));
			float result3 = (float)(0.058f * Math.pow(1.0174332f, color[2] * 255));
			
			float maxDiff = Float.NEGATIVE_INFINITY;
			
			// Channels at or below 0.001 are skipped so no ratio is taken against a zero or
			// near-zero value.
			if (result1 > 1e-3f && color[0] > 0.001) maxDiff = Math.max(result1 / color[0], maxDiff);
			if (result2 > 1e-3f && color[1] > 0.001) maxDiff = Math.max(result2 / color[1], maxDiff);
			if (result3 > 1e-3f && color[2] > 0.001) maxDiff = Math.max(result3 / color[2], maxDiff);
			
			// Still negative infinity means every channel was skipped, so the color is left as
			// passed in.
			if (maxDiff != Float.NEGATIVE_INFINITY) {
				
				color[0] *= maxDiff;
				color[1] *= maxDiff;
				color[2] *= maxDiff;
				
			}
			
		}
		
	}
	
	public static float min_u, max_u, min_v, max_v;
	
	/**
	 * Add a name to the list
	 * @param name			name
	 * @param files			files
	 * @param names			names
	 */
	public static void addPresetName(String name, ArrayList<String> files, ArrayList<String> names) {
		
		// Each file name must contain a dot; its second dot-separated part is the preset name,
		// e.g. "x.low.properties" gives "low". A named call takes the first case-insensitive
		// match, removes it from files and stops; a null name appends every remaining file without
		// removing any.
		for (int i = 0; i < files.size( ); i++) {
			
			String[] fileStrs = files.get(i).split("\\.");
			
			String tmp = fileStrs[1];
			
			if (name != null) {
				
				if (tmp.equalsIgnoreCase(name)) {
					
					// The preset index constants are set only when the matching file is found.
					if (tmp.equalsIgnoreCase("low")) {
						tmp = "Low (quick preview)";
						FinalRenderOptions.PRESET_SETTING_INDEX_LOW = 1;
					} else if (name.equalsIgnoreCase("medium")) {
						tmp = "Medium";
						FinalRenderOptions.PRESET_SETTING_INDEX_MEDIUM = 2;
					} else if (name.equalsIgnoreCase("high")) {
						tmp = "High (production quality)";
						FinalRenderOptions.PRESET_SETTING_INDEX_HIGH = 3;
					}
					
					names.add(tmp);
					files.remove(i);
					return;
					
				}
				
				
			} else
				names.add(tmp);
			
		}
		
	}	

	/**
	 * Get the names of the preset files
	 * @return 		names
	 */
	public static String[] getPresetNames() {
		
		ArrayList<String> files, names;
		files = FinalRenderPropertiesUtility.getPropertyFiles( );
		
		names = new ArrayList<String>( );
		
		// Add hard coded selections
		
		addPresetName("Auto render style", files, names);
		addPresetName("Low", files, names);
		addPresetName("Medium", files, names);
		addPresetName("High", files, names);
		
		// Add any preset files that are not specified in the above list
		addPresetName(null, files, names);
		
		// Add the one for using custom settings
		names.add(0, "Use Custom Settings");
		
		String[] rv = new String[names.size( )];
		names.toArray(rv);
		
		return rv;
		
	}

	/**
	 * Created on first add; duplicates are kept and notified once per add.
	 */
	private static ArrayList<FinalRenderCallback> callbacks;
	
	public static void addIceRenderListener(FinalRenderCallback callback) {
		
		if (callbacks == null)
			callbacks = new ArrayList<FinalRenderCallback>( );
		
		callbacks.add(callback);
		
	}
	
	/**
	 * Listeners are called in the order added; with none registered this does nothing.
	 */
	public static void notifyListners(FinalRenderCallback.EVENT event, Map<String, Object> params) {
		
		if (callbacks != null) {
			
			for (FinalRenderCallback callback : callbacks)
				callback.onRendererEvent(event, params);
			
		}
		
	}
	
}
