package net.dalmedex;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.vecmath.Point3f;

import net.dalmedex.finalrender.FinalRenderOptions;
import net.dalmedex.finalrender.FinalRenderPipe;
import net.dalmedex.finalrender.FinalRenderTest;
import net.dalmedex.material.IceRenderMaterialGroup;

/**
 * Implemented by the host application. IceRender reaches it through the static iceRenderClient
 * field, which must be set before rendering, prompting or resizing. renderFinalRender calls
 * traverseGeometry, getSmoothAngle, getLightCount and getMainFrame from its own thread while
 * holding the IceRender class lock. getMainFrame() parents the render prompts, and
 * updateMenuItems() is called after a prompt changes enableArrayOfLights.
 */
public interface IceRenderClientInterface {

	public boolean isPrototypeKey( );
	
	public String getIceRenderIconPath( );
	
	public String getIceRenderExePath( );
	
	/**
	 * Called before the server starts translation
	 */
	public void lockSolution( );
	
	/**
	 * Called after the server finishes translation
	 */
	public void unlockSolution( );
	
	/**
	 * Acquire the 3D lock
	 */
	public void lock3D( );
	
	/**
	 * Unlock 3D View
	 */
	public void unlock3D( );
	
	/**
	 * Wait until the frame has finished
	 */
	public void waitUntilFrameFinished( );
	
	/**
	 * Is the BETA flag enabled?
	 * @return 		true if the BETA flag is enabled
	 */
	public boolean isBetaFlagEnabled( );
	
	/**
	 * Get the main frame (to be used by the file selector)
	 * @return the main frame
	 */
	public JFrame getMainFrame( );
	
	/**
	 * resizeMainWindow treats the main frame size minus this component's bounds as fixed overhead
	 * and resizes both, so the component must lie inside getMainFrame().
	 */
	public Component get3dComponent( );
	
	/**
	 * Update the menu items
	 * @param defaulOptions
	 */	
	public void updateMenuItems(FinalRenderOptions defaulOptions);
	
	/**
	 * Called after render settings changed
	 */
	public void rebuildPresetsList( );
	
	/**
	 * Return the materials
	 * @return the material groups
	 */
	public ArrayList<IceRenderMaterialGroup> getMaterialGroups( );
	
	/**
	 * Is dirt enabled?
	 * @return true if dirt is enabled
	 */
	public boolean isDirttEnabled( );
	
	/**
	 * Lock up a mutex of soft locks based on input
	 * @param allowRender	true to make rendering available
	 */
	public void setSoftLockAllowRender(boolean allowRender);
	
	/**
	 * Returns true if Clay model should be rendered
	 * @return Clay Model?
	 */
	public boolean isClayModel( );
	
	/**
	 * Returns the clay render color choice
	 * @return Clay choice
	 */
	public int getClayColorChoice( );
	
	/**
	 * Starts the display of the feedback / progress bar outside of the app when in standalone mode
	 * @param msg	msg
	 * @param max	max
	 */
	public void startProgress(String msg, int max);
	
	/**
	 * Updates the display of the feedback / progress bar outside of the app when in standalone mode
	 * @param curr	curr
	 */
	public void updateProgress(int curr);
	
	/**
	 * Ends the display of the feedback / progress bar outside of the app when in standalone mode
	 */
	public void endStatusDisplay( );
	
	/**
	 * Generate the points used for the auto-lighting grid
	 * @return 		a list of the points (empty points list if no object data)
	 */
	public ArrayList<Point3f> generateAutoLightGridPoints( );
	
	/** 
	 * used to refresh the lighting 
	 */
	public void refreshLighting( );
	
	/**
	 * Used to update the headlight dynamically when looking around the model
	 * @param dx	the x mouse move delta
	 * @param dy	the y mouse move delta
	 */
	public void updateDynamicLighting(float dx, float dy);
	
	/**
	 * Called when the interactive headlight updater is cancelled
	 */
	public void updateDynamicLightingCancel( );
	
	/**
	 * Returns the current vertical field of view angle in degrees
	 * @return degrees
	 */
	public float getFieldOfView( );
	
	/**
	 * Computes and returns the horizontal FOV (in degrees)
	 * @param image_width	image width
	 * @param image_height	image height
	 * @return angle in degrees
	 */
	public float getFieldOfViewHorzAngle(int image_width, int image_height);
	
	/**
	 * Sets the vertical field of view (in degrees)
	 * @param newFOV	the new FOV angle in degrees
	 */
	public void setFieldOfView(float newFOV);
	
	/**
	 * Sets the field of view based on the horizontal angle (in degrees)
	 * @param hFOV			horizontal field of view
	 * @param image_width	image width
	 * @param image_height	image height
	 */
	public void setFieldOfViewByHorzAngle(float hFOV, int image_width, int image_height);

	/**
	 * Gets the current view matrix values
	 * @param matrix	receives the matrix
	 */
	public void getViewMatrixValues(float matrix[]);

	/**
	 * Gets the current camera position
	 * @param origin	receives the origin
	 */
	public void getCameraOrigin(float origin[]);
	
	/**
	 * Gets the current camera target
	 * @param target	receives the target
	 */
	public void getCameraTarget(float target[]);
	
	/**
	 * Gets the current camera up vector
	 * @param upVector	receives the up vector
	 */
	public void getCameraUpVector(float upVector[]);
	
	/**
	 * Returns the 'world up' vector in type of float[3]
	 * @param worldUp
	 */
	public void getWorldUp(float[] worldUp);
	
	public enum BackgroundType { SOLID_COLOR, IMAGE_FILE, PROCEDURAL };
	
	/**
	 * Returns a number indicating the type of background being used for mapping
	 * @return type
	 */
	public int getBackgroundMappingType( );
	
	/**
	 * Get the background image (or null for a solid color only)
	 * @return 	bg_image_path
	 */
	public String getBackgroundImage( );
	
	/**
	 * Get the background color based on the scene type
	 * @return 	bgColor
	 */
	public float[] getBackgroundColor( );
	
	/**
	 * Force the client to load the textures
	 */
	public void updateTextures( );
	
	/**
	 * Whether to attempt to load the preset file from the getPresetPath function
	 * @return 		true if the preset path should be used
	 */
	public boolean doSetPresetPath( );
	
	/**
	 * Returns the preset file path
	 * @return 		presetPath
	 */
	public String getPresetPath( );
	
	/**
	 * renderFinalRender traverses with COUNT_LIGHTS and pass 0 before choosing a lighting prompt,
	 * and reads getLightCount() right after the traversal returns.
	 */
	public enum IceRenderTraverseGeometryMode { COUNT, TRANSLATE_SCENE, BAKE, AO_INIT, AO_PUSH, CALC_EXTENTS, LIGHTS, COUNT_LIGHTS };
	
	/**
	 * Method to call back to object to tell it to traverse the geometry
	 * @param frTest			frTest
	 * @param frPipe			frPipe
	 * @param pass				pass
	 * @param mode				mode
	 * @param smoothAngle		smoothAngle
	 */
	public void traverseGeometry(FinalRenderTest frTest, FinalRenderPipe frPipe, int pass, IceRenderTraverseGeometryMode mode, float smoothAngle);
	
	/**
	 * Method to call back to object to get smoothAngle
	 * @return smoothAngle
	 */
	public float getSmoothAngle( ); 
	
	/**
	 * Obtain the number of objects in the scene
	 * @return countOfObjects
	 */
	 public int getObjectCount( );
	 
	 /**
	 * Obtain the number of lights in the scene
	 * @return countOfLights
	 */
	public int getLightCount( );
	
	/**
	 * Set index of object for baking
	 * @param objectToBakeIndex objectToBakeIndex
	 */
	public void setBakeObjectIndex(int objectToBakeIndex);
	
	/**
	 * Updates the animation
	 */
	 public void updateIceRenderAnimation();
	 
	 /**
	  * Returns true if DOF is enabled
	  * @return true/false
	  */
	 public boolean isDOFEnabled( );
	 
	 /**
	  * Returns the DOF Focal Distance
	  * @return DOF FD
	  */
	 public float getDOFFocalDistance( );
	 
	 /**
	  * Returns the DOF Shallow-Deep factor
	  * @return factor
	  */
	 public float getDOFShallowDeepFactor( );
	
}
