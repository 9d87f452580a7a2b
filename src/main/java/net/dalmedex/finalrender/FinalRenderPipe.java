/*
 * Drives an external ICErender executable through three Windows named pipes. FinalRenderThread
 * launches the process and waits on it, and connect() opens the pipes once it is running.
 * FRTranslateThread then walks a write/read handshake that sends the scene as one byte stream,
 * while FRListenUpdateThread answers INFO, SAVE and CLOSE requests from the render windows. The
 * scene stream is text commands such as callFRiBegin(...), setupBackground(...), setupCamera(...)
 * and setupLight(...), carrying strings, flags, numbers and big-endian float blocks from
 * arrayToBytes. The process flags, pipes, instance list and light counter are static, so all
 * instances share one process; both worker threads sleep until connect() has opened every pipe.
 */
package net.dalmedex.finalrender;

import static net.dalmedex.finalrender.FinalRenderOptions.LightType.AMBIENT;
import static net.dalmedex.finalrender.FinalRenderOptions.LightType.DISTANT;
import static net.dalmedex.finalrender.FinalRenderOptions.LightType.POINT;
import static net.dalmedex.finalrender.FinalRenderPipe.FRiBeginValues.*;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.dalmedex.IceRender;
import net.dalmedex.IceRender.LightParams;
import net.dalmedex.IceRenderClientInterface;
import net.dalmedex.finalrender.FinalRenderOptions.ArrayNumberChoice;
import net.dalmedex.finalrender.FinalRenderOptions.ArrayNumberSquaresChoice;
import net.dalmedex.finalrender.FinalRenderOptions.ArrayPlacementChoice;
import net.dalmedex.finalrender.FinalRenderOptions.LightType;
import net.dalmedex.finalrender.FinalRenderOptions.RenderStylesEnum;
import net.dalmedex.finalrender.FinalRenderOptions.ShadowQuality;
import net.dalmedex.finalrender.FinalRenderOptions.ShadowType;


public class FinalRenderPipe {

	/**
	 * Static thread handles, so one process thread, one listener and the most recently launched
	 * translate thread are tracked for all instances together.
	 */
	private static FinalRenderThread finalRenderThread;
	private static Thread t1;
	private static FRTranslateThread translateThread;
	private static Thread t2;
	private static FRListenUpdateThread listenUpdateThread;
	private static Thread t3;
	/**
	 * processStarted is set by FinalRenderThread right after launching the executable and cleared
	 * when it exits; connect() polls it. pipesConnected is set by connect() only when all three
	 * pipes open and cleared by disconnect(), which ends the loops of both worker threads.
	 */
	private static boolean processStarted = false;
	private static boolean pipesConnected = false;

	/**
	 * Pipe streams shared by every instance: the write/read pair carries the translate handshake
	 * and scene, the third stream carries window requests read by FRListenUpdateThread.
	 */
	private static BufferedOutputStream translateWritePipe = null;
	private static BufferedInputStream translateReadPipe = null;
	private static BufferedInputStream listenUpdatePipe = null;

	/**
	 * Each constructed instance adds itself here. The listener searches this list by window number
	 * for INFO, SAVE and CLOSE requests and disconnects once a CLOSE empties it.
	 */
	private static List<FinalRenderPipe> list = Collections.synchronizedList(new ArrayList<FinalRenderPipe>());

	/**
	 * Guards busyProcessing so that only one FRTranslateThread at a time runs the handshake over
	 * the shared pipes; the others poll every 100 ms until it is released.
	 */
	private static Object lock = new Object();
	private static volatile boolean busyProcessing = false;

	// stream written to while the geometry is traversed
	public BufferedOutputStream tmpWriteStream = null;

	/**
	 * The render window this pipe reports timings, output details and its window number to, and
	 * which receives saved image rows.
	 */
	private FinalRenderTest frTest;
	/**
	 * In animation mode animationFrame counts from startFrame up to endFrame; otherwise all three
	 * stay -1, which makes the frame count sent in callFRiBegin equal 1.
	 */
	private boolean outputAnimation = false;
	private int animationFrame = -1;
	private int startFrame = -1;
	private int endFrame = -1;

	/**
	 * Output size chosen by setupSceneFirstTime; beginWorldSetup reuses it to compute the
	 * horizontal field of view, including for later animation frames that skip
	 * setupSceneFirstTime.
	 */
	private int current_image_width = 640;
	private int current_image_height = 480;

	/**
	 * Static counter raised by every createLightValues* call and used in light names.
	 * createAutoLights and createArrayOfLights reset it to 0, so the first light of a batch is
	 * named light_1.
	 */
	private static int lightNumber = 0;

	/**
	 * Loads the options to render with, then registers the instance in the shared list so the
	 * listener can find its window later.
	 */
	public FinalRenderPipe(FinalRenderTest frTest, boolean anim, int startFrame, int endFrame)
	{
		this.frTest = frTest;
		outputAnimation = anim;
		// The frame range is only recorded for animation; the startFrame and endFrame arguments
		// are ignored otherwise.
		if (outputAnimation)
		{
			animationFrame = startFrame;
			this.startFrame = startFrame;
			this.endFrame = endFrame;
		}

		init();

		list.add(this);
	}

	public void removeFromList()
	{
		list.remove(this);
	}

	/**
	 * Starts the single listener. A second call while one is running only prints a message; the
	 * listener clears listenUpdateThread itself when it ends, which allows a new one to be
	 * launched.
	 */
	public void launchListenUpdateThread()
	{
		if (listenUpdateThread != null)
		{
			System.out.println("Listening thread already started.");
			return;
		}

		listenUpdateThread = new FRListenUpdateThread();

		t3 = new Thread(listenUpdateThread);
		t3.setName("FRListenUpdateThread");
		t3.start();
	}

	/**
	 * Starts a new translate thread on every call without checking for an earlier one; the
	 * busyProcessing lock makes such threads take turns on the pipes. The options to render with
	 * are captured when FRTranslateThread is constructed here.
	 */
	public void launchTranslateThread(FinalRenderPipe frPipe, RenderStylesEnum renderStyle)
	{
		translateThread = new FRTranslateThread(frPipe, renderStyle);

		t2 = new Thread(translateThread);
		t2.setName("FRTranslateThread");
		t2.start();
	}

	/**
	 * Skips launching only when the process is marked started and a thread object exists.
	 * FinalRenderThread clears processStarted when the executable exits, so a later call starts it
	 * again.
	 */
	public void launchProcessThread()
	{
		if (processStarted)
		{
			if (finalRenderThread != null)
			{
				System.out.println("ICErender already launched.");
				return;
			}
		}

		finalRenderThread = new FinalRenderThread();

		t1 = new Thread(finalRenderThread);
		t1.setName("FinalRenderThread");
		t1.start();
	}

	/**
	 * Clears pipesConnected before closing, so the listener and translate loops, which test it on
	 * each pass, stop. Each stream is closed in its own try, so a failure on one still lets the
	 * others be closed and nulled; close errors are ignored.
	 */
	public void disconnect()
	{
		pipesConnected = false;

		try
		{
			if (translateWritePipe != null)
			{
				translateWritePipe.close();
			}
			translateWritePipe = null;
		} catch (Exception e)
		{
		}
		try
		{
			if (translateReadPipe != null)
			{
				translateReadPipe.close();
			}
			translateReadPipe = null;
		} catch (Exception e)
		{
		}
		try
		{
			if (listenUpdatePipe != null)
			{
				listenUpdatePipe.close();
			}
			listenUpdatePipe = null;
		} catch (Exception e)
		{
		}
	}

	/**
	 * Does nothing when already connected. Otherwise it polls every 250 ms until the process is
	 * marked started, then keeps trying to open the three named pipes until all are open or the
	 * process ends. Each pipe is opened once and remembered by its flag, so a retry only opens
	 * those still missing.
	 */
	public void connect()
	{
		if (!pipesConnected)
		{
			try
			{
				while (!processStarted)
				{
					System.out.println("Waiting for ICErender process to start.");
					Thread.sleep(250);
				}
				File fread = new File("\\\\.\\pipe\\irndr_toj035");
				File fwrite = new File("\\\\.\\pipe\\irndr_fromj035");
				File fread2 = new File("\\\\.\\pipe\\irndr_toj036");

				boolean did_write = false;
				boolean did_read = false;
				boolean did_read2 = false;

				// If opening throws, the catch waits 250 ms and the loop tries again for the pipes
				// not yet open.
				while ((!did_write || !did_read || !did_read2) && processStarted)
				{
					try
					{
						if (!did_write)
						{
							FileOutputStream fos
								= new FileOutputStream(fwrite);
							translateWritePipe = new BufferedOutputStream(fos);
							did_write = true;
						}

						if (!did_read)
						{
							FileInputStream fis = new FileInputStream(fread);
							translateReadPipe = new BufferedInputStream(fis);
							did_read = true;
						}

						if (!did_read2)
						{
							FileInputStream fis2 = new FileInputStream(fread2);
							listenUpdatePipe = new BufferedInputStream(fis2);
							did_read2 = true;
						}

					} catch (Exception e)
					{
						System.out.println("Trying to connect to ICErender ...");
						Thread.sleep(250);
					}
				}

				// If the process exits part way through, the loop ends with some pipes open but
				// pipesConnected stays false, so neither worker thread gets past its wait.
				if (did_write && did_read && did_read2 && processStarted)
				{
					pipesConnected = true;
				}

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Loads the options to render with into the static FinalRenderTest.frOptions and refreshes the
	 * output filename; FRTranslateThread calls this again in the RNDR_READY state.
	 */
	public void init()
	{
		FinalRenderTest.frOptions = IceRender.getOptionsToRenderWith();
		IceRender.updateFinalRenderOutputFilename();
	}

	/**
	 * Concatenates b with the platform default encoding of s into a new array, e.g. {1,2} and "ab"
	 * give {1,2,97,98}. A null b returns the encoded string itself, which lets the builders below
	 * start from null.
	 */
	public static byte[] appendBytes(byte[] b, String s)
	{
		byte[] rv = null;
		byte[] sbytes = s.getBytes();

		if (b != null)
		{
			rv = new byte[b.length + sbytes.length];

			for (int i = 0; i < b.length; i++)
			{
				rv[i] = b[i];
			}

			for (int i = b.length, j = 0; i < b.length + sbytes.length; i++, j++)
			{
				rv[i] = sbytes[j];
			}

		} else
		{
			rv = sbytes;
		}

		return rv;
	}

	/**
	 * Byte array form of the same concatenation; with a null b1 it returns b2 itself rather than a
	 * copy, so the result can share storage with b2.
	 */
	public static byte[] appendBytes(byte[] b1, byte[] b2)
	{
		byte[] rv = null;

		if (b1 != null)
		{
			rv = new byte[b1.length + b2.length];

			for (int i = 0; i < b1.length; i++)
			{
				rv[i] = b1[i];
			}

			for (int i = b1.length, j = 0; i < b1.length + b2.length; i++, j++)
			{
				rv[i] = b2[j];
			}

		} else
		{
			rv = b2;
		}

		return rv;
	}

	/**
	 * Builds the first command block of a render: it resolves the output size, fills one float per
	 * FRiBeginValues constant, wraps them in callFRiBegin(...) and appends the per-frame scene
	 * from setupScene. Used for still renders and for the first animation frame; later frames call
	 * setupScene directly.
	 */
	public byte[] setupSceneFirstTime()
	{
		byte[] rv = null;
		int numBytes = 0;

		current_image_width = 640;
		current_image_height = 480;

		// The backup resolution is one-shot: it is used and its flag cleared, so the next render
		// falls back to the window choice.
		if (FinalRenderTest.frOptions.useBackupRes)
		{
			current_image_width = FinalRenderTest.frOptions.backupWidth;
			current_image_height = FinalRenderTest.frOptions.backupHeight;
			FinalRenderTest.frOptions.useBackupRes = false;

		} else if (FinalRenderTest.frOptions.getInt("windowResChoice") == FinalRenderOptions.WindowResolution.WINDOW_3D_SIZE.ordinal())
		{
			// Matching the 3D view also writes its size back into the options, and those
			// windowWidth and windowHeight values are what the finished-render report later copies
			// to the window.
			Component canvas = IceRender.iceRenderClient.get3dComponent();
			Rectangle r = canvas.getBounds();
			current_image_width = r.width;
			current_image_height = r.height;
			FinalRenderTest.frOptions.set("windowWidth", current_image_width);
			FinalRenderTest.frOptions.set("windowHeight", current_image_height);
		} else
		{
			current_image_width = FinalRenderTest.frOptions.getInt("windowWidth");
			current_image_height = FinalRenderTest.frOptions.getInt("windowHeight");
		}

		int numProc;
		// A choice of 0 sends -1 as the processor count instead of the numProcessors option.
		if (FinalRenderTest.frOptions.getInt("numProcessorsChoice") == 0)
		{
			numProc = -1;
		} else
		{
			numProc = FinalRenderTest.frOptions.getInt("numProcessors");
		}

		boolean doOutputFile = FinalRenderTest.frOptions.getBoolean("doOutputFile");
		String outputFilename = FinalRenderTest.frOptions.outputFilename;
		// Each bake raises bakeNum and forces file output to a numbered image under resources,
		// e.g. the third bake writes resources\testBake3.png; the same name is read back for
		// flipping after rendering.
		if (FinalRenderTest.frOptions.getBoolean("bakeLightmaps"))
		{
			FinalRenderTest.frOptions.bakeNum++;
			doOutputFile = true;
			
			outputFilename = "resources\\testBake" + FinalRenderTest.frOptions.bakeNum + ".png";
		}
		
		IceRender.iceRenderClient.traverseGeometry(frTest, this, 0,
			IceRenderClientInterface.IceRenderTraverseGeometryMode.COUNT,
			IceRender.iceRenderClient.getSmoothAngle());
		
		// Bakes always render at 256 by 256, overwriting whatever resolution was chosen above.
		if (FinalRenderTest.frOptions.getBoolean("bakeLightmaps"))
		{
		        current_image_width = 256;
		        current_image_height = 256;
		}

		boolean doSave = false;
		boolean doLoad = false;
		String saveFileGI = "";

		// The first bake asks the renderer to save its GI data to a temporary file named after
		// texturePath; every later bake loads that file instead.
		if (FinalRenderTest.frOptions.getBoolean("bakeLightmaps"))
		{
			if (FinalRenderTest.frOptions.bakeNum == 1)
			{
				doSave = true;
			} else
			{
				doLoad = true;
			}

			saveFileGI = FinalRenderTest.texturePath + "_tmp_GI_file";
		}

		System.out.println("Calling callFRiBegin: texturePath:" + FinalRenderTest.texturePath
			+ ", outputFilename:" + outputFilename
			+ ", saveFileGI:" + saveFileGI);

		// The array is sized by FRiBeginValues and filled by ordinal, so each option lands at its
		// constant's position; booleans are sent as 1 or 0 and any constant left unset stays 0.
		float[] generalValues = new float[FRiBeginValues.values().length];
		generalValues[FRI_BEGIN_IMAGE_WIDTH.ordinal()] = current_image_width;
		generalValues[FRI_BEGIN_IMAGE_HEIGHT.ordinal()] = current_image_height;
		generalValues[FRI_BEGIN_GI_ENABLE.ordinal()]
			= (FinalRenderTest.frOptions.getBoolean("giEnable")) ? 1 : 0;
		generalValues[FRI_BEGIN_GI_QUALITY.ordinal()]
			= FinalRenderTest.frOptions.getInt("giQuality");
		generalValues[FRI_BEGIN_DO_OUTPUT_FILE.ordinal()] = doOutputFile ? 1 : 0;
		generalValues[FRI_BEGIN_NUM_PROC.ordinal()] = numProc;
		generalValues[FRI_BEGIN_OP_ANTIALIAS.ordinal()] = (FinalRenderTest.frOptions.getBoolean("aa enable")) ? 1 : 0;
		generalValues[FRI_BEGIN_AA_ADAPT_MINRATE.ordinal()] = FinalRenderTest.frOptions.getInt("aa minrate");
		generalValues[FRI_BEGIN_AA_ADAPT_MAXRATE.ordinal()] = FinalRenderTest.frOptions.getInt("aa maxrate");
		generalValues[FRI_BEGIN_AA_ADAPT_THRESH.ordinal()] = FinalRenderTest.frOptions.getFloat("aa threshold");
		generalValues[FRI_BEGIN_OP_LOWPRIORITYTHREADS.ordinal()] = (FinalRenderTest.frOptions.getBoolean("lowPriorityRendering")) ? 1 : 0;
		generalValues[FRI_BEGIN_OP_CAUSTICS_ENABLE.ordinal()] = (FinalRenderTest.frOptions.getBoolean("enableCaustics")) ? 1 : 0;
		generalValues[FRI_BEGIN_CAUSTICS_ACCURACY.ordinal()] = FinalRenderTest.frOptions.getInt("causticsAccuracy");
		generalValues[FRI_BEGIN_CAUSTICS_USEMAXRAD.ordinal()] = (FinalRenderTest.frOptions.getBoolean("causticsUseMaxRadius")) ? 1 : 0;
		generalValues[FRI_BEGIN_CAUSTICS_MAXRAD.ordinal()] = FinalRenderTest.frOptions.getFloat("causticsMaxRadius");
		generalValues[FRI_BEGIN_OP_GI_BOUNCES.ordinal()] = FinalRenderTest.frOptions.getInt("giBounces");
		generalValues[FRI_BEGIN_OP_GI_SATURATION.ordinal()] = FinalRenderTest.frOptions.getFloat("giSaturation");
		generalValues[FRI_BEGIN_OP_GI_MULTIPLIER.ordinal()] = FinalRenderTest.frOptions.getFloat("giMultiplier");
		generalValues[FRI_BEGIN_OP_GI_COLORBLEEDING.ordinal()] = FinalRenderTest.frOptions.getFloat("giColorBleeding");
		generalValues[FRI_BEGIN_AQMC_GI_MINRATE.ordinal()] = FinalRenderTest.frOptions.getInt("giAqmcMinRate");
		generalValues[FRI_BEGIN_AQMC_GI_MAXRATE.ordinal()] = FinalRenderTest.frOptions.getInt("giAqmcMaxRate");
		generalValues[FRI_BEGIN_AQMC_GI_MINRAYS.ordinal()] = FinalRenderTest.frOptions.getInt("giAqmcMinRays");
		generalValues[FRI_BEGIN_AQMC_GI_MAXRAYS.ordinal()] = FinalRenderTest.frOptions.getInt("giAqmcMaxRays");
		generalValues[FRI_BEGIN_AQMC_GI_NOISE_ERROR.ordinal()] = FinalRenderTest.frOptions.getFloat("giAqmcNoiseError");
		generalValues[FRI_BEGIN_AQMC_GI_JITTER.ordinal()] = (FinalRenderTest.frOptions.getBoolean("giAqmcJitter")) ? 1 : 0;
		generalValues[FRI_BEGIN_AQMC_GI_SHARESAMPLES.ordinal()] = (FinalRenderTest.frOptions.getBoolean("giAqmcShareSamples")) ? 1 : 0;
		generalValues[FRI_BEGIN_AQMC_GI_INTERP_SAMPLES.ordinal()] = FinalRenderTest.frOptions.getInt("giAqmcInterpSamples");
		generalValues[FRI_BEGIN_OP_GI_DETAILS_ENABLE.ordinal()] = (FinalRenderTest.frOptions.getBoolean("giDetailsEnable")) ? 1 : 0;
		generalValues[FRI_BEGIN_OP_GI_DETAILS_DIST.ordinal()] = FinalRenderTest.frOptions.getFloat("giDetailsDistance");
		generalValues[FRI_BEGIN_OP_GI_DETAILS_SAMPLES.ordinal()] = FinalRenderTest.frOptions.getInt("giDetailsSamples");
		generalValues[FRI_BEGIN_AQMC_GI_USE_DECAY.ordinal()] = (FinalRenderTest.frOptions.getBoolean("giAqmcUseDecay")) ? 1 : 0;
		generalValues[FRI_BEGIN_AQMC_GI_DECAY.ordinal()] = FinalRenderTest.frOptions.getFloat("giAqmcDecayDist");
		generalValues[FRI_BEGIN_AQMC_GI_SEC_MODE.ordinal()] = FinalRenderTest.frOptions.getInt("giAqmcSecMode");
		generalValues[FRI_BEGIN_AQMC_GI_NUMSECRAYS.ordinal()] = FinalRenderTest.frOptions.getInt("giAqmcNumSecRays");
		generalValues[FRI_BEGIN_AQMC_GI_LM_USEPREPASS.ordinal()] = (FinalRenderTest.frOptions.getBoolean("giAqmcLmUsePrepass")) ? 1 : 0;
		generalValues[FRI_BEGIN_AQMC_GI_LM_PREPASS_SAMPLES.ordinal()] = FinalRenderTest.frOptions.getInt("giAqmcLmPrepassSamples");
		generalValues[FRI_BEGIN_AQMC_GI_LM_METHOD.ordinal()] = FinalRenderTest.frOptions.getInt("giAqmcLmMethod");
		generalValues[FRI_BEGIN_AQMC_GI_LM_DENSITY.ordinal()] = FinalRenderTest.frOptions.getInt("giAqmcLmDensity");
		generalValues[FRI_BEGIN_AQMC_GI_LM_RADIUS.ordinal()] = FinalRenderTest.frOptions.getFloat("giAqmcLmRadius");
		generalValues[FRI_BEGIN_AQMC_GI_LM_RAYS.ordinal()] = FinalRenderTest.frOptions.getInt("giAqmcLmRays");
		generalValues[FRI_BEGIN_TEXTURE_FILTER_BLUR.ordinal()] = FinalRenderTest.frOptions.getFloat("pixelTextureFilterBlur");
		generalValues[FRI_BEGIN_TEXTURE_FILTER_SIZE.ordinal()] = FinalRenderTest.frOptions.getFloat("pixelTextureFilterSize");
		generalValues[FRI_BEGIN_TEXTURE_FILTER_TYPE.ordinal()] = FinalRenderTest.frOptions.getInt("pixelTextureFilterType");

		// One more than the frame range: still renders leave both at -1, giving 1; frames 10 to 19
		// give 10.
		generalValues[FRI_BEGIN_NUM_FRAMES.ordinal()] = endFrame - startFrame + 1;
		
		// DOF
		generalValues[FRI_BEGIN_DOF_ENABLE.ordinal()] 
			= (FinalRenderTest.frOptions.getBoolean("enableDepthOfField")) ? 1 : 0;
		// The focal distance is clamped to at least 20, so an option value of 5 sends 20.
		generalValues[FRI_BEGIN_DOF_FOCAL_DISTANCE.ordinal()] 
			= Math.max(20, FinalRenderTest.frOptions.getFloat("dofFocalDistance"));
		generalValues[FRI_BEGIN_DOF_QUALITY_SAMPLES.ordinal()]
			= FinalRenderTest.frOptions.getInt("dofQualitySamples");
		// dofAperture is inverted to a and mapped piecewise onto 0.1 to 8.0: up to 0.75, a/0.75 +
		// 0.1; above it, a steep rise of 6.9 per 0.25. So an option of 1.0 gives 0.1, 0.25 gives a
		// = 0.75 and 1.1 from either formula, and 0.0 gives 8.0.
		float deepShallowFactor = FinalRenderTest.frOptions.getFloat("dofAperture");
		float aperture = (1.0f - deepShallowFactor);
		if (aperture > 0.75f)
		{
			aperture = ((aperture - 0.75f) / 0.25f * 6.90f) + 1.10f;
		} else
		{
			aperture = (aperture / 0.75f * 1.00f) + 0.10f;
		}
		generalValues[FRI_BEGIN_DOF_APERTURE.ordinal()] = aperture;
		
		generalValues[FRI_BEGIN_USE_INSTANCES.ordinal()] 
			= (FinalRenderTest.frOptions.getBoolean("mspUseInstances")) ? 1 : 0;
		generalValues[FRI_BEGIN_DEBUG_DIALOG.ordinal()]
			= (FinalRenderTest.frOptions.getBoolean("showDebugDialog")) ? 1 : 0;

		// if animation, force format to AVI
		if (outputAnimation)
		{
			// Only the file's extension is replaced, so render.png becomes render.avi, a.b.png
			// becomes a.b.avi and a folder such as my.dir is left alone.
			outputFilename = outputFilename.replaceAll("\\.[^.\\\\/]*$", ".avi");
		}

		// Clay settings come from the client and travel as the last two flags of the header.
		boolean clayModel = IceRender.iceRenderClient.isClayModel();
		boolean clayColorGray = IceRender.iceRenderClient.getClayColorChoice() == 0;

		// Header layout: each string is preceded by '*', the string list ends with '?', '@'
		// introduces comma-separated true/false flags, and '$' precedes the binary float block,
		// after which ')' is appended.
		String val = "callFRiBegin(*" + FinalRenderTest.texturePath + "*"
			+ outputFilename + "*"
			+ saveFileGI + "?"
			+ "@" + doSave + "," + doLoad + "," + clayModel + "," + clayColorGray
			+ "$";
		rv = appendBytes(rv, val);

		rv = appendBytes(rv, arrayToBytes(generalValues));

		rv = appendBytes(rv, ")");

		// The per-frame scene follows in the same byte array, so a single write sends the begin
		// values and the scene together.
		rv = setupScene(rv);

		return rv;
	}

	/**
	 * Appends one frame's setup to inBytes: an optional beginFrame marker, the background, the
	 * skylight, tone mapping, then camera and world lights via beginWorldSetup. Animation frames
	 * after the first pass null, so no callFRiBegin precedes them. Progress is reported at 5 and
	 * 10 around the world setup.
	 */
	public byte[] setupScene(byte[] inBytes)
	{
		byte[] rv = inBytes;

		if (outputAnimation)
		{
			String val = "beginFrame(#" + animationFrame + ")";
			rv = appendBytes(rv, val);
		}

		String imageFile;

		// The background image name follows backgroundSource: a preset file, whatever the 3D view
		// reports, or otherwise the user file.
		if (FinalRenderTest.frOptions.getInt("backgroundSource") == FinalRenderOptions.ColorSourceType.PRESET_IMAGE.ordinal())
		{
			imageFile = FinalRenderTest.frOptions.getString("backgroundPresetImageFile");
		} else if (FinalRenderTest.frOptions.getInt("backgroundSource") == FinalRenderOptions.ColorSourceType.USE_3D_VIEW.ordinal())
		{
			imageFile = IceRender.iceRenderClient.getBackgroundImage();
		} else //USER_IMAGE
		{
			imageFile = FinalRenderTest.frOptions.getString("backgroundUserImageFile");
		}
		// set backgroundSource. If using 3D view, override if there is an image bg in 3D view.
		int backgroundSource = FinalRenderTest.frOptions.getInt("backgroundSource");
		boolean affectsBackgroundOverride = false;
		// set mapping. If using 3D view, override if there is user image bg from 3D view.
		int mappingType;
		// For a 3D-view background, a mapping type other than -1 means the view supplies its own
		// image: USER_IMAGE is sent as the source and tone mapping is later told not to affect the
		// background. With -1, sphere mapping is sent instead.
		if (FinalRenderTest.frOptions.getInt("backgroundSource") == FinalRenderOptions.ColorSourceType.USE_3D_VIEW.ordinal())
		{
			mappingType = IceRender.iceRenderClient.getBackgroundMappingType();
			if (mappingType != -1)
			{
				backgroundSource = FinalRenderOptions.ColorSourceType.USER_IMAGE.ordinal();
				affectsBackgroundOverride = true;
			} else
			{
				mappingType = FinalRenderOptions.MapProjType.SPHERE.ordinal();
			}
		} else // normal user mapping type
		{
			mappingType = FinalRenderTest.frOptions.getInt("backgroundMapProjType");
		}
		// Format: '*' image name, '?', then '#' source and mapping as decimal text, '$', then two
		// float blocks (background color and three zero ambient values) before ')'.
		String val = "setupBackground(*" + imageFile + "?"
			+ "#" + backgroundSource + "," + mappingType
			+ "$";

		rv = appendBytes(rv, val);

		// set background color. Use 3D view value if set.
		float[] bgColor = null;

		if (FinalRenderTest.frOptions.getInt("backgroundSource") == FinalRenderOptions.ColorSourceType.USE_3D_VIEW.ordinal())
		{
			bgColor = IceRender.iceRenderClient.getBackgroundColor();
		} else
		{
			bgColor = FinalRenderTest.frOptions.getColor("backgroundColor");
		}
		// The color array goes through adjustForToneMap before encoding, so the values sent are
		// those it leaves in bgColor.
		IceRender.adjustForToneMap(FinalRenderTest.frOptions, bgColor);
		rv = appendBytes(rv, arrayToBytes(bgColor));

		float[] ambientColorBrightness = new float[]
		{
			0, 0, 0
		};
		rv = appendBytes(rv, arrayToBytes(ambientColorBrightness));

		rv = appendBytes(rv, ")");

		// A skylight is only sent when the environment light is enabled. Its '#' brightness is the
		// product of the global and environment brightness, e.g. 1.0 and 0.5 give 0.5.
		if (FinalRenderTest.frOptions.getBoolean("enableEnvironmentLight"))
		{
			// A BACKGROUND source reuses the background image chosen above and sends the
			// background color; the '@' flag is then true.
			if (FinalRenderTest.frOptions.getInt("environmentLightSourceChoice") == FinalRenderOptions.ColorSourceType.BACKGROUND.ordinal())
			{
				val = "setupSkylight(*" + imageFile + "?"
					+ "@" + (FinalRenderTest.frOptions.getInt("environmentLightSourceChoice") != FinalRenderOptions.ColorSourceType.COLOR.ordinal())
					+ "#" + (FinalRenderTest.frOptions.getFloat("lightBrightness")
					* FinalRenderTest.frOptions.getFloat("environmentLightBrightness"))
					+ "," + FinalRenderTest.frOptions.getInt("environmentLightMapProjType")
					+ "$";

				rv = appendBytes(rv, val);

				float[] backgroundColor = FinalRenderTest.frOptions.getColor("backgroundColor");
				rv = appendBytes(rv, arrayToBytes(backgroundColor));

				rv = appendBytes(rv, ")");
			} else //PRESET_IMAGE or USER_IMAGE
			{
				// Every other source, COLOR included, takes this branch: COLOR uses the user image
				// name with the '@' flag false, and the environment light color is sent.
				if (FinalRenderTest.frOptions.getInt("environmentLightSourceChoice") == FinalRenderOptions.ColorSourceType.PRESET_IMAGE.ordinal())
				{
					imageFile = FinalRenderTest.frOptions.getString("environmentLightPresetImageFile");
				} else // USER_IMAGE
				{
					imageFile = FinalRenderTest.frOptions.getString("environmentLightUserImageFile");
				}
				val = "setupSkylight(*" + imageFile + "?"
					+ "@" + (FinalRenderTest.frOptions.getInt("environmentLightSourceChoice") != FinalRenderOptions.ColorSourceType.COLOR.ordinal())
					+ "#" + (FinalRenderTest.frOptions.getFloat("lightBrightness")
					* FinalRenderTest.frOptions.getFloat("environmentLightBrightness"))
					+ "," + FinalRenderTest.frOptions.getInt("environmentLightMapProjType")
					+ "$";

				rv = appendBytes(rv, val);

				float[] environmentLightColor = FinalRenderTest.frOptions.getColor("environmentLightColor");

				rv = appendBytes(rv, arrayToBytes(environmentLightColor));

				rv = appendBytes(rv, ")");
			}
		}

		// Tone mapping is always sent; affectsBackground is forced to false when the 3D view
		// supplied its own background image.
		val = "setupToneMapping(@" + FinalRenderTest.frOptions.getBoolean("enableToneMapping")
			+ "," + ((affectsBackgroundOverride) ? false : FinalRenderTest.frOptions.getBoolean("affectsBackground"))
			+ "#" + FinalRenderTest.frOptions.getInt("toneMethod")
			+ "," + FinalRenderTest.frOptions.getFloat("toneBrightness")
			+ "," + FinalRenderTest.frOptions.getFloat("toneDarkness")
			+ ")";

		rv = appendBytes(rv, val);

		IceRender.iceRenderClient.updateProgress(5);
		rv = beginWorldSetup(rv, FinalRenderTest.frOptions);
		IceRender.iceRenderClient.updateProgress(10);

		return rv;
	}

	/**
	 * Appends the camera, callFRiWorldBegin() and the generated lights. The camera block carries
	 * the bake flag, the horizontal field of view for the current image size, the bake edge width
	 * and the 16 view matrix floats, which take 71 bytes: the header "{f,16,", 64 data bytes and
	 * "}".
	 */
	public byte[] beginWorldSetup(byte[] inBytes, FinalRenderOptions frOptions)
	{
		float[] mat_values = new float[16];
		byte[] rv = inBytes;

		IceRender.iceRenderClient.getViewMatrixValues(mat_values);

		// send field of view
		float fov = IceRender.iceRenderClient.getFieldOfViewHorzAngle(current_image_width, current_image_height);

		String val = "setupCamera(@" + frOptions.getBoolean("bakeLightmaps")
			+ "#" + fov + "," + frOptions.getInt("bakeEdgeWidth")
			+ "$";
		rv = appendBytes(rv, val);

		rv = appendBytes(rv, arrayToBytes(mat_values));
		rv = appendBytes(rv, ")");
		rv = appendBytes(rv, "callFRiWorldBegin()");

		// Array lights and auto lights each reset lightNumber to 0 before numbering their own
		// lights.
		if (frOptions.getBoolean("enableArrayOfLights"))
		{
			rv = createArrayOfLights(frOptions, true, rv, false, null);
		}

		// Auto lighting adds three distant lights and then one white ambient light. Creating the
		// ambient values raises lightNumber from 3 to 4 before the name is formed, so it is sent
		// as ambient_light_4.
		if (frOptions.getBoolean("enableAutoLighting"))
		{
			// create automatic lights plus ambient
			rv = createAutoLights(frOptions, true, rv, false, null);

			float amb = 1.0f;
			float[] values = createAmbientLightValues(frOptions, new float[]
			{
				amb, amb, amb
			});
			rv = createLightBytes(values, rv, "ambient_light_", lightNumber);

		}

		return rv;
	}

	/**
	 * Builds three fixed distant lights aimed at the origin from (800,1000,1000),
	 * (-800,1000,-1000) and (-800,-1000,-1000), at 0.85, 0.80 and 0.20 of lightBrightness. With
	 * doBytes each light is appended to inBytes as a setupLight command; with doValues its
	 * parameter array is added to valueLists, which must then be non-null. Either or both can be
	 * requested.
	 */
	public static byte[] createAutoLights(FinalRenderOptions frOptions, boolean doBytes, byte[] inBytes, boolean doValues, ArrayList<float[]> valueLists)
	{
		byte[] rv = inBytes;

		lightNumber = 0;
		float[] worldupf = new float[3];
		IceRender.iceRenderClient.getWorldUp(worldupf);

		float base_brightness = frOptions.getFloat("lightBrightness");

		Point3f pos = new Point3f(800, 1000, 1000);
		Point3f target = new Point3f(0, 0, 0);
		float brightness = base_brightness * 0.85f;

		float[] values = createLightValuesAuto(frOptions, pos, target, brightness, DISTANT, worldupf);

		if (doBytes)
		{
			rv = appendBytes(rv, createLightBytesFromArray(values));
		}
		if (doValues)
		{
			valueLists.add(values);
		}

		pos = new Point3f(-800, 1000, -1000);
		brightness = base_brightness * 0.80f;

		values = createLightValuesAuto(frOptions, pos, target, brightness, DISTANT, worldupf);

		if (doBytes)
		{
			rv = appendBytes(rv, createLightBytesFromArray(values));
		}
		if (doValues)
		{
			valueLists.add(values);
		}

		pos = new Point3f(-800, -1000, -1000);
		brightness = base_brightness * 0.20f;

		values = createLightValuesAuto(frOptions, pos, target, brightness, DISTANT, worldupf);

		if (doBytes)
		{
			rv = appendBytes(rv, createLightBytesFromArray(values));
		}
		if (doValues)
		{
			valueLists.add(values);
		}

		return rv;

	}

	/**
	 * Places point lights by arrayPlacementChoice: on a grid over the geometry's extents, in a
	 * pattern around the camera, or at grid points supplied by the client. Output goes to bytes,
	 * to valueLists or both, as in createAutoLights; an unmatched placement choice returns inBytes
	 * unchanged.
	 */
	public static byte[] createArrayOfLights(FinalRenderOptions frOptions, boolean doBytes, byte[] inBytes, boolean doValues, ArrayList<float[]> valueLists)
	{
		byte[] rv = inBytes;

		lightNumber = 0;
		// View information.
		float[] camPosf = new float[3];
		float[] camTarf = new float[3];
		float[] upf = new float[3];
		float[] worldupf = new float[3];

		IceRender.iceRenderClient.getCameraOrigin(camPosf);
		IceRender.iceRenderClient.getCameraTarget(camTarf);
		IceRender.iceRenderClient.getWorldUp(worldupf);

		Point3f camPos = new Point3f(camPosf[0], camPosf[1], camPosf[2]);
		Point3f camTar = new Point3f(camTarf[0], camTarf[1], camTarf[2]);

		IceRender.iceRenderClient.getCameraUpVector(upf);
		Vector3f up = new Vector3f(upf[0], upf[1], upf[2]);

		System.out.println("creating automatic lights");
		// Extents are kept on the two world axes other than world up: u and v are y,z for X up,
		// x,z for Y up and x,y for Z up. The CALC_EXTENTS traversal widens the IceRender min/max
		// fields, so they are reset to infinities first.
		if (frOptions.getInt("arrayPlacementChoice") == ArrayPlacementChoice.ABOVE_OBJS.ordinal())
		{
			System.out.println("creating automatic lights : above objects");
			IceRender.max_u = Float.NEGATIVE_INFINITY;
			IceRender.min_u = Float.POSITIVE_INFINITY;
			IceRender.max_v = Float.NEGATIVE_INFINITY;
			IceRender.min_v = Float.POSITIVE_INFINITY;

			// calculate the extents of the geometry
			IceRender.iceRenderClient.traverseGeometry(null, null, 0,
				IceRenderClientInterface.IceRenderTraverseGeometryMode.CALC_EXTENTS,
				IceRender.iceRenderClient.getSmoothAngle());

			// no extents found: center the area on the camera
			if (IceRender.max_u == Float.NEGATIVE_INFINITY)
			{
				// max_u still at negative infinity means no geometry was measured, so the area
				// collapses to the camera's position on those two axes.
				if (worldupf[0] == 1.0f) // WORLDUP_X_AXIS
				{
					IceRender.max_u = camPos.y;
					IceRender.min_u = camPos.y;
					IceRender.max_v = camPos.z;
					IceRender.min_v = camPos.z;
				} else if (worldupf[1] == 1.0f) // WORLDUP_Y_AXIS
				{
					IceRender.max_u = camPos.x;
					IceRender.min_u = camPos.x;
					IceRender.max_v = camPos.z;
					IceRender.min_v = camPos.z;
				} else if (worldupf[2] == 1.0f) // WORLDUP_Z_AXIS
				{
					IceRender.max_u = camPos.x;
					IceRender.min_u = camPos.x;
					IceRender.max_v = camPos.y;
					IceRender.min_v = camPos.y;
				}
			}
			// add some padding
			IceRender.max_u += 200;
			IceRender.max_v += 200;
			IceRender.min_u -= 200;
			IceRender.min_v -= 200;

			// use an approximation to modeled area to choose number of lights
			float u_extents = IceRender.max_u - IceRender.min_u;
			float v_extents = IceRender.max_v - IceRender.min_v;
			float max_extents = Math.max(u_extents, v_extents);
			float min_extents = Math.min(u_extents, v_extents);
			// ratio is the shorter extent over the longer, so it lies in (0, 1].
			float ratio = min_extents / max_extents;
			// compare ratio against existing possible light choices
			float[] ratios = null;
			float[] small_ratios = null;
			float[] large_ratios = null;

			// Each choice lists candidate layouts as short-side and long-side counts whose product
			// is about the chosen total, e.g. 16 allows 4x4, 3x5 and 2x8; the layout whose side
			// ratio is closest to the area's ratio is chosen.
			ArrayNumberSquaresChoice numAboveObjects = ArrayNumberSquaresChoice.values()[frOptions.getInt("arrayNumberAboveObjects")];

			switch (numAboveObjects)
			{
				case _4:
					small_ratios = new float[]
					{
						2
					};
					large_ratios = new float[]
					{
						2
					};
					break;
				case _9:
					small_ratios = new float[]
					{
						3, 2
					};
					large_ratios = new float[]
					{
						3, 8
					};
					break;
				case _16:
					small_ratios = new float[]
					{
						4, 3, 2
					};
					large_ratios = new float[]
					{
						4, 5, 8
					};
					break;
				case _25:
					small_ratios = new float[]
					{
						5, 4, 3, 2
					};
					large_ratios = new float[]
					{
						5, 6, 8, 12
					};
					break;
				case _36:
					small_ratios = new float[]
					{
						6, 5, 4, 3, 2
					};
					large_ratios = new float[]
					{
						6, 7, 9, 12, 18
					};
					break;
			}
			// ratio of each possible layout
			ratios = new float[small_ratios.length];
			for (int i = 0; i < ratios.length; i++)
			{
				ratios[i] = small_ratios[i] / large_ratios[i];
			}

			// Ties keep the earlier candidate, because only a strictly smaller difference replaces
			// it. Example: extents 1000 by 400 give ratio 0.4; for 16 the candidates 1.0, 0.6 and
			// 0.25 differ by 0.6, 0.2 and 0.15, so 2x8 wins.
			float closest = Math.abs(ratio - ratios[0]);
			int closest_i = 0;
			for (int i = 1; i < ratios.length; i++)
			{
				// choose closest ratio discovered
				if (closest > Math.abs(ratio - ratios[i]))
				{
					closest = Math.abs(ratio - ratios[i]);
					closest_i = i;
				}
			}

			// match the ratio to the possible light choices
			int num_u;
			// The short count goes along the shorter axis: in the example v is shorter, so num_v =
			// 2 and num_u = 8. For a square area both tests hold and both axes get the short
			// count.
			if (min_extents == u_extents)
			{
				num_u = (int) small_ratios[closest_i];
			} else
			{
				num_u = (int) large_ratios[closest_i];
			}

			int num_v;
			if (min_extents == v_extents)
			{
				num_v = (int) small_ratios[closest_i];
			} else
			{
				num_v = (int) large_ratios[closest_i];
			}

			// Each count is at least 2, so the divisors are at least 1. Both axes then use the
			// larger spacing, raised to at least 100 and scaled by aboveObjectsSpacingFactor; in
			// the example 1000/7 is about 143 and 400/1 is 400, so the spacing is 400 with a
			// factor of 1.
			float incr_x = u_extents / (num_u - 1);
			float incr_z = v_extents / (num_v - 1);

			float larger_incr = Math.max(incr_x, incr_z);

			if (larger_incr < 100)
			{
				larger_incr = 100;
			}

			larger_incr *= frOptions.aboveObjectsSpacingFactor;
			// The grid is centred on the middle of the padded area; with spacing 400 and 8 lights
			// along u it starts 1400 before that centre.
			float start_u = ((IceRender.max_u + IceRender.min_u) * 0.50f) - ((larger_incr) * (num_u - 1) * 0.50f);
			float start_v = ((IceRender.max_v + IceRender.min_v) * 0.50f) - ((larger_incr) * (num_v - 1) * 0.50f);

			float base_brightness = IceRender.getBaseBrightness(frOptions);
			// Brightness grows with the square of spacing over 100, and the default height with
			// spacing over 100: a spacing of 400 gives 16 times the base brightness and a height
			// of 480.
			base_brightness = base_brightness * (larger_incr / 100.0f) * (larger_incr / 100.0f);

			float height;
			if (!frOptions.getBoolean("overrideAboveObjectsHeight"))
			{
				height = 120.0f;
				height = height * larger_incr / 100.0f;

			} else
			{
				height = frOptions.getFloat("aboveObjectsHeight");
			}

			// populate above models
			for (int i = 0; i < num_v; i++)
			{
				for (int j = 0; j < num_u; j++)
				{
					float light_pos_u = start_u + (larger_incr * j);
					float light_pos_v = start_v + (larger_incr * i);
					Point3f pos = null;

					// The world-up coordinate is left at 0 here; createLightValues replaces it
					// with the height and aims each light straight down to 0 on that axis.
					if (worldupf[0] == 1.0f) // WORLDUP_X_AXIS
					{
						pos = new Point3f(0.0f, light_pos_u, light_pos_v);
					} else if (worldupf[1] == 1.0f) // WORLDUP_Y_AXIS
					{
						pos = new Point3f(light_pos_u, 0.0f, light_pos_v);
					} else if (worldupf[2] == 1.0f) // WORLDUP_Z_AXIS
					{
						pos = new Point3f(light_pos_u, light_pos_v, 0.0f);
					}

					float[] values = createLightValues(frOptions, pos, 20.0f, height,
						base_brightness, POINT, worldupf, frOptions.getColor("arrayColor"));

					if (doBytes)
					{
						rv = appendBytes(rv, createLightBytesFromArray(values));
					}
					if (doValues)
					{
						valueLists.add(values);
					}
				}
			}
			System.out.println("creating automatic lights : " + num_v * num_u + " lights");
		} else if (frOptions.getInt("arrayPlacementChoice") == ArrayPlacementChoice.ABOVE_CAM.ordinal())
		{
			// Around the camera, lights sit on a frame built from the view: right is dir cross up,
			// then dir is rebuilt as worldup cross right, giving a forward vector perpendicular to
			// world up. Both are normalised, so after scaling by 100 neighbouring positions are
			// 100 units apart.
			System.out.println("creating automatic lights : above camera");
			float base_brightness = IceRender.getBaseBrightness(frOptions);
			Vector3f worldup = new Vector3f(worldupf[0], worldupf[1], worldupf[2]);
			Vector3f dir = new Vector3f();

			dir.x = camTar.x - camPos.x;
			dir.y = camTar.y - camPos.y;
			dir.z = camTar.z - camPos.z;

			Vector3f right = new Vector3f();
			right.cross(dir, up);
			dir.cross(worldup, right);
			dir.normalize();
			right.normalize();
			Vector3f left = new Vector3f(-right.x, -right.y, -right.z);

			Vector3f test = new Vector3f(up.x, up.y, up.z);
			// When the camera's up vector is perpendicular to world up (dot product below 1e-6), a
			// 5 by 5 table centred on the camera is used. Each cell holds the smallest
			// ArrayNumberChoice that lights it, and the corners hold -1, so they are never lit.
			if (Math.abs(test.dot(worldup)) < 1e-6)
			{
				System.out.println("creating automatic lights : perpendicular to world up");
				int[][] lightLocs = new int[5][5];
				for (int x = 0; x < 5; x++)
				{
					for (int y = 0; y < 5; y++)
					{
						// From the centre outward: the centre cross gets _5, the four diagonal
						// neighbours _9, the middles of the outer edges _13 and the remaining
						// outer cells _21; with those ordinals rising in that order, 5, 9, 13 and
						// 21 cells are lit.
						lightLocs[y][x] = ArrayNumberChoice._21.ordinal();

					}
				}
				lightLocs[0][0] = -1;
				lightLocs[0][4] = -1;
				lightLocs[4][4] = -1;
				lightLocs[4][0] = -1;
				lightLocs[0][2] = ArrayNumberChoice._13.ordinal();
				lightLocs[2][0] = ArrayNumberChoice._13.ordinal();
				lightLocs[4][2] = ArrayNumberChoice._13.ordinal();
				lightLocs[2][4] = ArrayNumberChoice._13.ordinal();
				lightLocs[1][1] = ArrayNumberChoice._9.ordinal();
				lightLocs[1][3] = ArrayNumberChoice._9.ordinal();
				lightLocs[3][1] = ArrayNumberChoice._9.ordinal();
				lightLocs[3][3] = ArrayNumberChoice._9.ordinal();
				lightLocs[1][2] = ArrayNumberChoice._5.ordinal();
				lightLocs[2][1] = ArrayNumberChoice._5.ordinal();
				lightLocs[2][2] = ArrayNumberChoice._5.ordinal();
				lightLocs[2][3] = ArrayNumberChoice._5.ordinal();
				lightLocs[3][2] = ArrayNumberChoice._5.ordinal();

				// The table origin is two steps left and two forward of the camera; cell (x, y)
				// adds x steps right and y steps back, so x and y from 0 to 4 cover two steps on
				// either side, each step 100 units.
				Vector3f loc = new Vector3f(left);
				loc.add(left);
				loc.add(dir);
				loc.add(dir);

				for (int x = 0; x < 5; x++)
				{
					for (int y = 0; y < 5; y++)
					{
						if (lightLocs[y][x] != -1 && lightLocs[y][x] <= frOptions.getInt("arrayNumberAboveCamera"))
						{
							Point3f start = new Point3f(loc.x, loc.y, loc.z);
							Vector3f newright = new Vector3f(right.x, right.y, right.z);
							newright.scale(x);
							Vector3f newdir = new Vector3f(-dir.x, -dir.y, -dir.z);
							newdir.scale(y);
							start.add(newright);
							start.add(newdir);
							start.scale(100.0f);
							start.add(camPos);

							// The height along world up is aboveCameraHeight times 12, e.g. 10
							// gives 120.
							float[] values = createLightValues(frOptions, start, 20.0f,
								frOptions.getFloat("aboveCameraHeight") * 12.0f, base_brightness,
								POINT, worldupf, frOptions.getColor("arrayColor"));

							if (doBytes)
							{
								rv = appendBytes(rv, createLightBytesFromArray(values));
							}
							if (doValues)
							{
								valueLists.add(values);
							}
						}

					}
				}

			} else
			{
				// Otherwise the lights fan forward from the camera in steps of 100 units: at the
				// camera, one and two steps ahead, one ahead to the right and left, then more
				// positions as the chosen number rises. With the ordinals rising _5, _9, _13, _21,
				// the totals are 5, 9, 13 and 21.
				System.out.println("creating automatic lights : frustum of camera");

				System.out.println("creating automatic lights : ARRAY_NUMBER_ABOVE_CAMERA arrayNumberAboveCamera");

				float[] values = createLightValues(frOptions, camPos, 50.0f,
					frOptions.getFloat("aboveCameraHeight") * 12.0f, base_brightness,
					POINT, worldupf, frOptions.getColor("arrayColor"));

				if (doBytes)
				{
					rv = appendBytes(rv, createLightBytesFromArray(values));
				}
				if (doValues)
				{
					valueLists.add(values);
				}

				if (frOptions.getInt("arrayNumberAboveCamera") > ArrayNumberChoice._5.ordinal())
				{
					Vector3f loc = new Vector3f(right.x, right.y, right.z);
					loc.scale(100.0f);
					loc.add(camPos);

					values = createLightValues(frOptions, new Point3f(loc.x, loc.y, loc.z), 50.0f,
						frOptions.getFloat("aboveCameraHeight") * 12.0f, base_brightness,
						POINT, worldupf, frOptions.getColor("arrayColor"));

					if (doBytes)
					{
						rv = appendBytes(rv, createLightBytesFromArray(values));
					}
					if (doValues)
					{
						valueLists.add(values);
					}

					loc = new Vector3f(left.x, left.y, left.z);
					loc.scale(100.0f);
					loc.add(camPos);

					values = createLightValues(frOptions, new Point3f(loc.x, loc.y, loc.z), 50.0f,
						frOptions.getFloat("aboveCameraHeight") * 12.0f, base_brightness,
						POINT, worldupf, frOptions.getColor("arrayColor"));

					if (doBytes)
					{
						rv = appendBytes(rv, createLightBytesFromArray(values));
					}
					if (doValues)
					{
						valueLists.add(values);
					}

				}
				Vector3f loc = new Vector3f(dir.x, dir.y, dir.z);
				loc.scale(100.0f);
				loc.add(camPos);

				values = createLightValues(frOptions, new Point3f(loc.x, loc.y, loc.z), 20.0f,
					frOptions.getFloat("aboveCameraHeight") * 12.0f, base_brightness,
					POINT, worldupf, frOptions.getColor("arrayColor"));

				if (doBytes)
				{
					rv = appendBytes(rv, createLightBytesFromArray(values));
				}
				if (doValues)
				{
					valueLists.add(values);
				}

				loc = new Vector3f(dir.x, dir.y, dir.z);
				// Adding loc to itself doubles it, placing this light two steps ahead.
				loc.add(loc);
				loc.scale(100.0f);
				loc.add(camPos);

				values = createLightValues(frOptions, new Point3f(loc.x, loc.y, loc.z), 20.0f,
					frOptions.getFloat("aboveCameraHeight") * 12.0f, base_brightness,
					POINT, worldupf, frOptions.getColor("arrayColor"));

				if (doBytes)
				{
					rv = appendBytes(rv, createLightBytesFromArray(values));
				}
				if (doValues)
				{
					valueLists.add(values);
				}

				loc = new Vector3f(dir.x, dir.y, dir.z);
				loc.add(right);
				loc.scale(100.0f);
				loc.add(camPos);

				values = createLightValues(frOptions, new Point3f(loc.x, loc.y, loc.z), 20.0f,
					frOptions.getFloat("aboveCameraHeight") * 12.0f, base_brightness,
					POINT, worldupf, frOptions.getColor("arrayColor"));

				if (doBytes)
				{
					rv = appendBytes(rv, createLightBytesFromArray(values));
				}
				if (doValues)
				{
					valueLists.add(values);
				}

				loc = new Vector3f(dir.x, dir.y, dir.z);
				loc.add(left);
				loc.scale(100.0f);
				loc.add(camPos);

				values = createLightValues(frOptions, new Point3f(loc.x, loc.y, loc.z), 20.0f,
					frOptions.getFloat("aboveCameraHeight") * 12.0f, base_brightness,
					POINT, worldupf, frOptions.getColor("arrayColor"));

				if (doBytes)
				{
					rv = appendBytes(rv, createLightBytesFromArray(values));
				}
				if (doValues)
				{
					valueLists.add(values);
				}

				if (frOptions.getInt("arrayNumberAboveCamera") > ArrayNumberChoice._5.ordinal())
				{
					loc = new Vector3f(dir.x, dir.y, dir.z);
					loc.add(loc);
					loc.add(right);
					loc.scale(100.0f);
					loc.add(camPos);

					values = createLightValues(frOptions, new Point3f(loc.x, loc.y, loc.z), 20.0f,
						frOptions.getFloat("aboveCameraHeight") * 12.0f, base_brightness,
						POINT, worldupf, frOptions.getColor("arrayColor"));

					if (doBytes)
					{
						rv = appendBytes(rv, createLightBytesFromArray(values));
					}
					if (doValues)
					{
						valueLists.add(values);
					}

					loc = new Vector3f(dir.x, dir.y, dir.z);
					loc.add(loc);
					loc.add(left);
					loc.scale(100.0f);
					loc.add(camPos);

					values = createLightValues(frOptions, new Point3f(loc.x, loc.y, loc.z), 20.0f,
						frOptions.getFloat("aboveCameraHeight") * 12.0f, base_brightness,
						POINT, worldupf, frOptions.getColor("arrayColor"));

					if (doBytes)
					{
						rv = appendBytes(rv, createLightBytesFromArray(values));
					}
					if (doValues)
					{
						valueLists.add(values);
					}

				}

				// Above _9, two more lights are placed two steps ahead and two steps to each side.
				if (frOptions.getInt("arrayNumberAboveCamera") > ArrayNumberChoice._9.ordinal())
				{
					loc = new Vector3f(dir.x, dir.y, dir.z);
					loc.add(loc);
					loc.add(right);
					loc.add(right);
					loc.scale(100.0f);
					loc.add(camPos);

					values = createLightValues(frOptions, new Point3f(loc.x, loc.y, loc.z), 20.0f,
						frOptions.getFloat("aboveCameraHeight") * 12.0f, base_brightness,
						POINT, worldupf, frOptions.getColor("arrayColor"));

					if (doBytes)
					{
						rv = appendBytes(rv, createLightBytesFromArray(values));
					}
					if (doValues)
					{
						valueLists.add(values);
					}

					loc = new Vector3f(dir.x, dir.y, dir.z);
					loc.add(loc);
					loc.add(left);
					loc.add(left);
					loc.scale(100.0f);
					loc.add(camPos);

					values = createLightValues(frOptions, new Point3f(loc.x, loc.y, loc.z), 20.0f,
						frOptions.getFloat("aboveCameraHeight") * 12.0f, base_brightness,
						POINT, worldupf, frOptions.getColor("arrayColor"));

					if (doBytes)
					{
						rv = appendBytes(rv, createLightBytesFromArray(values));
					}
					if (doValues)
					{
						valueLists.add(values);
					}

				}

				// Only for exactly _13: two lights three steps ahead and half a step to each side.
				if (frOptions.getInt("arrayNumberAboveCamera") == ArrayNumberChoice._13.ordinal())
				{
					loc = new Vector3f(right.x, right.y, right.z);
					loc.scale(0.5f);
					loc.add(dir);
					loc.add(dir);
					loc.add(dir);
					loc.scale(100.0f);
					loc.add(camPos);

					values = createLightValues(frOptions, new Point3f(loc.x, loc.y, loc.z), 20.0f,
						frOptions.getFloat("aboveCameraHeight") * 12.0f, base_brightness,
						POINT, worldupf, frOptions.getColor("arrayColor"));

					if (doBytes)
					{
						rv = appendBytes(rv, createLightBytesFromArray(values));
					}
					if (doValues)
					{
						valueLists.add(values);
					}

					loc = new Vector3f(left.x, left.y, left.z);
					loc.scale(0.5f);
					loc.add(dir);
					loc.add(dir);
					loc.add(dir);
					loc.scale(100.0f);
					loc.add(camPos);

					values = createLightValues(frOptions, new Point3f(loc.x, loc.y, loc.z), 20.0f,
						frOptions.getFloat("aboveCameraHeight") * 12.0f, base_brightness,
						POINT, worldupf, frOptions.getColor("arrayColor"));

					if (doBytes)
					{
						rv = appendBytes(rv, createLightBytesFromArray(values));
					}
					if (doValues)
					{
						valueLists.add(values);
					}

				}

				// Above _13, a 5 by 2 block is added instead: starting two steps left and three
				// ahead, u moves 0 to 4 steps right and v adds 0 or 1 step forward, giving ten
				// lights three and four steps ahead.
				if (frOptions.getInt("arrayNumberAboveCamera") > ArrayNumberChoice._13.ordinal())
				{
					loc = new Vector3f(left.x, left.y, left.z);
					loc.add(left);
					loc.add(dir);
					loc.add(dir);
					loc.add(dir);

					for (int u = 0; u < 5; u++)
					{
						for (int v = 0; v < 2; v++)
						{
							Point3f start = new Point3f(loc.x, loc.y, loc.z);
							Vector3f newright = new Vector3f(right.x, right.y, right.z);
							newright.scale(u);
							Vector3f newdir = new Vector3f(dir.x, dir.y, dir.z);
							newdir.scale(v);
							start.add(newright);
							start.add(newdir);
							start.scale(100.0f);
							start.add(camPos);

							values = createLightValues(frOptions, start, 20.0f,
								frOptions.getFloat("aboveCameraHeight") * 12.0f, base_brightness,
								POINT, worldupf, frOptions.getColor("arrayColor"));

							if (doBytes)
							{
								rv = appendBytes(rv, createLightBytesFromArray(values));
							}
							if (doValues)
							{
								valueLists.add(values);
							}
						}
					}

				}
			}
		} //array of lights placement at light grid locations
		else if (frOptions.getInt("arrayPlacementChoice") == ArrayPlacementChoice.LIGHTGRID.ordinal())
		{
			// Light grid: positions come from the client as given; a null list adds no lights.
			System.out.println("creating automatic lights : light grid");
			ArrayList<Point3f> gridlights = IceRender.iceRenderClient.generateAutoLightGridPoints();

			float[] values = new float[0];
			if (gridlights != null)
			{
				int numberOfLights = gridlights.size();
				System.out.println("creating automatic lights : light grid , total lights: " + numberOfLights);
				// With a limit, lights are ranked by distance to a point 240 units along the view
				// direction and only the nearest arrayLimitNumberOfLights are kept, e.g. a limit
				// of 8 over 50 grid points emits the 8 closest.
				if (frOptions.getBoolean("arrayEnableLimitNumberOfLights"))
				{
					final float DIST_TO_POINT = 240.0f;

					float[] dist = new float[gridlights.size()];

					Vector3f dir = new Vector3f(camTar.x - camPos.x,
						camTar.y - camPos.y, camTar.z - camPos.z);

					dir.normalize();

					Point3f pointInFrontOfView = new Point3f();

					pointInFrontOfView.x = camPos.x + dir.x * DIST_TO_POINT;
					pointInFrontOfView.y = camPos.y + dir.y * DIST_TO_POINT;
					pointInFrontOfView.z = camPos.z + dir.z * DIST_TO_POINT;

					for (int i = 0; i < dist.length; i++)
					{
						Point3f gridLight = gridlights.get(i);
						dist[i] = (float) Math.sqrt((pointInFrontOfView.x - gridLight.x) * (pointInFrontOfView.x - gridLight.x)
							+ (pointInFrontOfView.y - gridLight.y) * (pointInFrontOfView.y - gridLight.y)
							+ (pointInFrontOfView.z - gridLight.z) * (pointInFrontOfView.z - gridLight.z));
					}

					Point3f tempPoint = new Point3f();
					// Exchange sort over dist that swaps the points' coordinates in place rather
					// than the list entries, so the Point3f objects returned by the client end up
					// holding reordered values. The work grows with the square of the number of
					// grid points.
					for (int i = 0; i < dist.length - 1; i++)
					{
						for (int j = i + 1; j < dist.length; j++)
						{
							if (dist[i] > dist[j])
							{
								float temp = dist[i];
								dist[i] = dist[j];
								dist[j] = temp;

								tempPoint.x = gridlights.get(i).x;
								tempPoint.y = gridlights.get(i).y;
								tempPoint.z = gridlights.get(i).z;
								gridlights.get(i).x = gridlights.get(j).x;
								gridlights.get(i).y = gridlights.get(j).y;
								gridlights.get(i).z = gridlights.get(j).z;
								gridlights.get(j).x = tempPoint.x;
								gridlights.get(j).y = tempPoint.y;
								gridlights.get(j).z = tempPoint.z;
							}
						}
					}
					numberOfLights = frOptions.getInt("arrayLimitNumberOfLights");
					System.out.println("creating automatic lights : light grid , limit to: " + numberOfLights);
				}

				float base_brightness = IceRender.getBaseBrightness(frOptions);
				// Math.min stops a limit larger than the list from reading past its end.
				for (int i = 0; i < Math.min(numberOfLights, gridlights.size()); i++)
				{
					Point3f gridlight = gridlights.get(i);

					values = createLightValues(frOptions, gridlight, 20.0f,
						frOptions.getFloat("aboveCameraHeight") * 12.0f, base_brightness,
						POINT, worldupf, frOptions.getColor("arrayColor"));
					if (doBytes)
					{
						rv = appendBytes(rv, createLightBytesFromArray(values));
					}
					if (doValues)
					{
						valueLists.add(values);
					}
				}
			}
		}

		return rv;
	}

	/**
	 * Ambient light: origin, size and height 0, and brightness 1 before the global and array
	 * multipliers in createLightValues. Y is passed as world up, so the origin and target Y are
	 * both 0.
	 */
	public static float[] createAmbientLightValues(FinalRenderOptions frOptions, float[] arrayColor)
	{
		return createLightValues(frOptions, new Point3f(0.0f, 0.0f, 0.0f),
			0.0f, 0.0f, 1.0f, AMBIENT, new float[]
			{
				0.0f,
				1.0f,
				0.0f
			}, arrayColor);
	}

	/**
	 * Parameter array for an auto light, one float per LightParams constant: white, at the
	 * brightness given with no option multipliers, aimed from origin to target, with no shadows at
	 * low quality. The spot angle is 1e6 and the shadow angle a tenth of it. It raises
	 * lightNumber, so callers name the light after this returns.
	 */
	public static float[] createLightValuesAuto(FinalRenderOptions frOptions, Point3f origin, Point3f target,
		float brightness, LightType lightType, float[] worldup)
	{
		float[] values = new float[LightParams.values().length];
		values[LightParams.BRIGHTNESS.ordinal()] = brightness;
		values[LightParams.COLOR_R.ordinal()] = 1.0f;
		values[LightParams.COLOR_G.ordinal()] = 1.0f;
		values[LightParams.COLOR_B.ordinal()] = 1.0f;
		values[LightParams.ORIGIN_X.ordinal()] = origin.x;
		values[LightParams.ORIGIN_Y.ordinal()] = origin.y;
		values[LightParams.ORIGIN_Z.ordinal()] = origin.z;
		values[LightParams.TARGET_X.ordinal()] = target.x;
		values[LightParams.TARGET_Y.ordinal()] = target.y;
		values[LightParams.TARGET_Z.ordinal()] = target.z;
		values[LightParams.SPOT_ANGLE.ordinal()] = 1000000.0f;
		values[LightParams.SPOT_SHADOW_ANGLE.ordinal()] = values[LightParams.SPOT_ANGLE.ordinal()] * 0.1f;
		values[LightParams.LIGHT_TYPE.ordinal()] = lightType.ordinal();
		values[LightParams.SHADOW_TYPE.ordinal()] = ShadowType.NONE.ordinal();
		values[LightParams.SHADOW_QUALITY.ordinal()]
			= ShadowQuality.LOW.ordinal();
		values[LightParams.GI_QUALITY.ordinal()] = frOptions.getInt("giQuality");
		values[LightParams.SHADOW_SOFTNESS.ordinal()]
			= frOptions.getFloat("arrayShadowSoftness");

		values[LightParams.SHADOW_QUALITY_OVERRIDE.ordinal()] = 0;

		values[LightParams.SHADOW_QUALITY_SHMAP_SIZE_LOW.ordinal()]
			= frOptions.getInt("shadowQualityShadowMapLow");
		values[LightParams.SHADOW_QUALITY_SHMAP_SIZE_MEDIUM.ordinal()]
			= frOptions.getInt("shadowQualityShadowMapMedium");
		values[LightParams.SHADOW_QUALITY_SHMAP_SIZE_HIGH.ordinal()]
			= frOptions.getInt("shadowQualityShadowMapHigh");

		values[LightParams.SHADOW_QUALITY_AREA_SAMPLES_LOW.ordinal()]
			= frOptions.getInt("shadowQualityAreaSamplesLow");
		values[LightParams.SHADOW_QUALITY_AREA_SAMPLES_MEDIUM.ordinal()]
			= frOptions.getInt("shadowQualityAreaSamplesMedium");
		values[LightParams.SHADOW_QUALITY_AREA_SAMPLES_HIGH.ordinal()]
			= frOptions.getInt("shadowQualityAreaSamplesHigh");

		values[LightParams.PHOTONS_OVERRIDE.ordinal()] = (frOptions.getBoolean("lightPhotonsOverride")) ? 1 : 0;
		values[LightParams.PHOTONS_NUMBER.ordinal()] = frOptions.getInt("lightPhotonsNumber");
		values[LightParams.CAUSTICS_ENABLE.ordinal()] = (frOptions.getBoolean("enableCaustics")) ? 1 : 0;
		// The photon multiplier here is brightness over itself, so 1 for any brightness above 1e-5
		// and 0 otherwise.
		if (brightness > 0.00001f)
		{
			values[LightParams.PHOTON_ENERGY_MULT.ordinal()] = values[LightParams.BRIGHTNESS.ordinal()] / brightness;
		} else
		{
			values[LightParams.PHOTON_ENERGY_MULT.ordinal()] = 0.0f;
		}

		// The area size is 12 times the array shadow softness on both axes, e.g. a softness of 2
		// gives 24.
		values[LightParams.AREA_TYPE.ordinal()] = 1.0f;
		values[LightParams.AREA_DIM_X.ordinal()] = (12.0f * frOptions.getFloat("arrayShadowSoftness"));
		values[LightParams.AREA_DIM_Y.ordinal()] = (12.0f * frOptions.getFloat("arrayShadowSoftness"));

		lightNumber++;

		return values;
	}

	/**
	 * Parameter array for a generated point or ambient light. Brightness is multiplied by
	 * lightBrightness and arrayBrightness, e.g. 2 * 1.5 * 0.5 = 1.5. The world-up component equal
	 * to 1 decides which origin coordinate becomes height and which target coordinate becomes 0,
	 * aiming the light straight down that axis. Shadows take the array options; the spot angle is
	 * fixed at 155 and the shadow angle at 10.
	 */
	public static float[] createLightValues(FinalRenderOptions frOptions, Point3f origin, float size, float height,
		float brightness, LightType lightType, float[] worldup, float[] arrayColor)
	{
		float[] values = new float[LightParams.values().length];
		values[LightParams.BRIGHTNESS.ordinal()] = brightness * frOptions.getFloat("lightBrightness") * frOptions.getFloat("arrayBrightness");
		values[LightParams.COLOR_R.ordinal()] = arrayColor[0];
		values[LightParams.COLOR_G.ordinal()] = arrayColor[1];
		values[LightParams.COLOR_B.ordinal()] = arrayColor[2];

		if (worldup[0] == 1.0f) // WORLDUP_X_AXIS
		{
			values[LightParams.ORIGIN_X.ordinal()] = height;
			values[LightParams.ORIGIN_Y.ordinal()] = origin.y;
			values[LightParams.ORIGIN_Z.ordinal()] = origin.z;

			values[LightParams.TARGET_X.ordinal()] = 0.0f;
			values[LightParams.TARGET_Y.ordinal()] = origin.y;
			values[LightParams.TARGET_Z.ordinal()] = origin.z;

		} else if (worldup[1] == 1.0f) // WORLDUP_Y_AXIS
		{
			values[LightParams.ORIGIN_X.ordinal()] = origin.x;
			values[LightParams.ORIGIN_Y.ordinal()] = height;
			values[LightParams.ORIGIN_Z.ordinal()] = origin.z;

			values[LightParams.TARGET_X.ordinal()] = origin.x;
			values[LightParams.TARGET_Y.ordinal()] = 0.0f;
			values[LightParams.TARGET_Z.ordinal()] = origin.z;

		} else if (worldup[2] == 1.0f) // WORLDUP_Z_AXIS
		{
			values[LightParams.ORIGIN_X.ordinal()] = origin.x;
			values[LightParams.ORIGIN_Y.ordinal()] = origin.y;
			values[LightParams.ORIGIN_Z.ordinal()] = height;

			values[LightParams.TARGET_X.ordinal()] = origin.x;
			values[LightParams.TARGET_Y.ordinal()] = origin.y;
			values[LightParams.TARGET_Z.ordinal()] = 0.0f;
		}

		values[LightParams.SPOT_ANGLE.ordinal()] = 155.0f;
		values[LightParams.SPOT_SHADOW_ANGLE.ordinal()] = 10.0f;
		values[LightParams.LIGHT_TYPE.ordinal()] = lightType.ordinal();
		values[LightParams.SHADOW_TYPE.ordinal()]
			= frOptions.getInt("arrayShadowType");
		values[LightParams.SHADOW_QUALITY.ordinal()]
			= frOptions.getInt("arrayShadowQuality");
		values[LightParams.GI_QUALITY.ordinal()] = frOptions.getInt("giQuality");
		values[LightParams.SHADOW_SOFTNESS.ordinal()]
			= frOptions.getFloat("arrayShadowSoftness");

		values[LightParams.SHADOW_QUALITY_OVERRIDE.ordinal()]
			= (frOptions.getBoolean("shadowQualityOverride")) ? 1 : 0;
		values[LightParams.SHADOW_QUALITY_SHMAP_SIZE_LOW.ordinal()]
			= frOptions.getInt("shadowQualityShadowMapLow");
		values[LightParams.SHADOW_QUALITY_SHMAP_SIZE_MEDIUM.ordinal()]
			= frOptions.getInt("shadowQualityShadowMapMedium");
		values[LightParams.SHADOW_QUALITY_SHMAP_SIZE_HIGH.ordinal()]
			= frOptions.getInt("shadowQualityShadowMapHigh");

		values[LightParams.SHADOW_QUALITY_AREA_SAMPLES_LOW.ordinal()]
			= frOptions.getInt("shadowQualityAreaSamplesLow");
		values[LightParams.SHADOW_QUALITY_AREA_SAMPLES_MEDIUM.ordinal()]
			= frOptions.getInt("shadowQualityAreaSamplesMedium");
		values[LightParams.SHADOW_QUALITY_AREA_SAMPLES_HIGH.ordinal()]
			= frOptions.getInt("shadowQualityAreaSamplesHigh");

		values[LightParams.PHOTONS_OVERRIDE.ordinal()] = (frOptions.getBoolean("lightPhotonsOverride")) ? 1 : 0;
		values[LightParams.PHOTONS_NUMBER.ordinal()] = frOptions.getInt("lightPhotonsNumber");
		values[LightParams.CAUSTICS_ENABLE.ordinal()] = (frOptions.getBoolean("enableCaustics")) ? 1 : 0;
		// The photon multiplier is therefore the product of the option multipliers, 0.75 in the
		// example; an input brightness near zero gives 0 rather than a division by it.
		if (brightness > 0.00001f)
		{
			values[LightParams.PHOTON_ENERGY_MULT.ordinal()] = values[LightParams.BRIGHTNESS.ordinal()] / brightness;
		} else
		{
			values[LightParams.PHOTON_ENERGY_MULT.ordinal()] = 0.0f;
		}

		values[LightParams.AREA_TYPE.ordinal()] = 1.0f;
		values[LightParams.AREA_DIM_X.ordinal()] = (12.0f * frOptions.getFloat("arrayShadowSoftness"));
		values[LightParams.AREA_DIM_Y.ordinal()] = (12.0f * frOptions.getFloat("arrayShadowSoftness"));

		lightNumber++;

		return values;
	}

	/**
	 * Names the light after the current lightNumber, so it must be called after the values are
	 * created; the first light of a batch is then light_1.
	 */
	public static byte[] createLightBytesFromArray(final float[] values)
	{
		return createLightBytes(values, null, "light_", lightNumber);
	}

	/**
	 * @param values     the light parameters
	 * @param rv         the bytes to append to
	 * @param namePrefix the prefix of the light name
	 * @param nameNumber the number used as part of the light name
	 * @return the appended bytes
	 */
	public static byte[] createLightBytes(final float[] values, byte[] rv, final String namePrefix, final int nameNumber)
	{
		// Encoded as setupLight(*name?$, then the float block, then ')', e.g.
		// setupLight(*light_3?$ followed by the floats and ')'.
		String val = "setupLight(" + "*" + namePrefix + nameNumber + "?"
			+ "$";

		rv = appendBytes(rv, val);

		rv = appendBytes(rv, arrayToBytes(values));

		rv = appendBytes(rv, ")");

		return rv;
	}

	/**
	 * String block: "{s,", the count, ",", then the strings joined with no separator, then "}".
	 * For {"ab","c"} this gives {s,2,abc}.
	 */
	public static byte[] arrayToBytes(String[] array)
	{
		byte[] rv = null;
		String val = "";

		val += "{";
		val += "s,";
		val += array.length;
		val += ",";
		for (int i = 0; i < array.length; i++)
		{
			val += array[i];
		}

		rv = appendBytes(rv, val);

		rv = appendBytes(rv, "}");

		return rv;
	}

	/**
	 * Shorthand that always includes the "f," type marker, as the scene and light commands use it.
	 */
	public static byte[] arrayToBytes(float[] array)
	{
		return arrayToBytes(array, true);
	}

	/**
	 * Writes "{", an optional "f,", the element count in decimal and ",", then four big-endian
	 * bytes per float taken from its IEEE 754 bits, then "}". Example: {1.0f} gives the text {f,1,
	 * then bytes 3F 80 00 00, then }. The count tells a reader how many binary bytes follow, since
	 * those bytes can take any value, '}' included.
	 */
	public static byte[] arrayToBytes(float[] array, boolean includeType)
	{
		byte[] rv = null;
		String val = "";

		val += "{";
		if (includeType)
		{
			val += "f,";
		}
		val += array.length;
		val += ",";

		rv = appendBytes(rv, val);

		byte[] abytes = new byte[array.length * 4];

		for (int i = 0, c = 0; i < array.length; i++, c += 4)
		{
			int bytes = Float.floatToIntBits(array[i]);
			abytes[c] = (byte) ((bytes >> 24) & 0xff);
			abytes[c + 1] = (byte) ((bytes >> 16) & 0xff);
			abytes[c + 2] = (byte) ((bytes >> 8) & 0xff);
			abytes[c + 3] = (byte) (bytes & 0xff);
		}

		rv = appendBytes(rv, abytes);

		rv = appendBytes(rv, "}");

		return rv;
	}

	/**
	 * Same block layout as the float version, marked with "i,".
	 */
	public static byte[] arrayToBytes(int[] array)
	{
		byte[] rv = null;
		String val = "";

		val += "{";
		val += "i,";
		val += array.length;
		val += ",";

		rv = appendBytes(rv, val);

		byte[] abytes = new byte[array.length * 4];

		for (int i = 0, c = 0; i < array.length; i++, c += 4)
		{
			int bytes = Float.floatToIntBits(array[i]);
			abytes[c] = (byte) ((bytes >> 24) & 0xff);
			abytes[c + 1] = (byte) ((bytes >> 16) & 0xff);
			abytes[c + 2] = (byte) ((bytes >> 8) & 0xff);
			abytes[c + 3] = (byte) (bytes & 0xff);
		}

		rv = appendBytes(rv, abytes);

		rv = appendBytes(rv, "}");

		return rv;
	}

	/**
	 * Positions of the values in the callFRiBegin float block. setupSceneFirstTime sizes the array
	 * by values().length and writes each value at its constant's ordinal, so declaration order
	 * sets the layout of the block and each new constant adds one float to it.
	 */
	public enum FRiBeginValues
	{
		FRI_BEGIN_IMAGE_WIDTH,
		FRI_BEGIN_IMAGE_HEIGHT,
		FRI_BEGIN_GI_ENABLE,
		FRI_BEGIN_GI_QUALITY,
		FRI_BEGIN_DO_OUTPUT_FILE,
		FRI_BEGIN_NUM_PROC,
		FRI_BEGIN_OP_ANTIALIAS,
		FRI_BEGIN_AA_ADAPT_MINRATE,
		FRI_BEGIN_AA_ADAPT_MAXRATE,
		FRI_BEGIN_AA_ADAPT_THRESH,
		FRI_BEGIN_OP_LOWPRIORITYTHREADS,
		FRI_BEGIN_OP_CAUSTICS_ENABLE,
		FRI_BEGIN_CAUSTICS_ACCURACY,
		FRI_BEGIN_CAUSTICS_USEMAXRAD,
		FRI_BEGIN_CAUSTICS_MAXRAD,
		FRI_BEGIN_OP_GI_BOUNCES,
		FRI_BEGIN_OP_GI_SATURATION,
		FRI_BEGIN_OP_GI_MULTIPLIER,
		FRI_BEGIN_OP_GI_COLORBLEEDING,
		FRI_BEGIN_AQMC_GI_MINRATE,
		FRI_BEGIN_AQMC_GI_MAXRATE,
		FRI_BEGIN_AQMC_GI_MINRAYS,
		FRI_BEGIN_AQMC_GI_MAXRAYS,
		FRI_BEGIN_AQMC_GI_NOISE_ERROR,
		FRI_BEGIN_AQMC_GI_JITTER,
		FRI_BEGIN_AQMC_GI_SHARESAMPLES,
		FRI_BEGIN_AQMC_GI_INTERP_SAMPLES,
		FRI_BEGIN_OP_GI_DETAILS_ENABLE,
		FRI_BEGIN_OP_GI_DETAILS_DIST,
		FRI_BEGIN_OP_GI_DETAILS_SAMPLES,
		FRI_BEGIN_AQMC_GI_USE_DECAY,
		FRI_BEGIN_AQMC_GI_DECAY,
		FRI_BEGIN_AQMC_GI_SEC_MODE,
		FRI_BEGIN_AQMC_GI_NUMSECRAYS,
		FRI_BEGIN_AQMC_GI_LM_USEPREPASS,
		FRI_BEGIN_AQMC_GI_LM_PREPASS_SAMPLES,
		FRI_BEGIN_AQMC_GI_LM_METHOD,
		FRI_BEGIN_AQMC_GI_LM_DENSITY,
		FRI_BEGIN_AQMC_GI_LM_RADIUS,
		FRI_BEGIN_AQMC_GI_LM_RAYS,
		FRI_BEGIN_TEXTURE_FILTER_BLUR,
		FRI_BEGIN_TEXTURE_FILTER_SIZE,
		FRI_BEGIN_TEXTURE_FILTER_TYPE,
		FRI_BEGIN_NUM_FRAMES,
		FRI_BEGIN_DOF_ENABLE,
		FRI_BEGIN_DOF_FOCAL_DISTANCE,
		FRI_BEGIN_DOF_QUALITY_SAMPLES,
		FRI_BEGIN_DOF_APERTURE,
		FRI_BEGIN_USE_INSTANCES,
		FRI_BEGIN_DEBUG_DIALOG
	}

	/**
	 * Listens for requests from the render windows until they are all closed.
	 */
	public class FRListenUpdateThread implements Runnable
	{
		/**
		 * Returns the bytes from index up to, but not including, the first separator or the end of
		 * the array, each byte taken as a char. Callers advance their index by the result's
		 * length, which leaves the index on the separator itself.
		 */
		public String parseDataUntil(byte[] b, int index, char separator)
		{
			StringBuffer rv = new StringBuffer();

			for (int i = index; i < b.length; i++)
			{
				if (b[i] != separator)
				{
					rv.append((char) (b[i]));
				} else
				{
					break;
				}
			}
			return rv.toString();
		}

		@Override
		public void run()
		{
			// Waits for connect() to open all three pipes; nothing is read before that.
			while (!pipesConnected)
			{
				try
				{
					Thread.sleep(250);
				} catch (InterruptedException e)
				{
				}
			}

			final byte commandPrefix = '[';
			final char commandSuffix = ']';
			final char paramDivider = ':';

			// The listener starts waiting; a SAVE request moves it to RNDR_SAVE, a SAVE CONT to
			// RNDR_SAVE_PIXELS for one row, and a SAVE END back to RNDR_DONE_WAIT.
			PipeState pipeState = PipeState.RNDR_DONE_WAIT;
			FinalRenderTest current_frTest = null;
			String[] strs = null;
			boolean doQuit = false;
			int xstart = 0;
			int xend = 0;
			int ystart = 0;
			int yend = 0;
			int width = 0;
			int height = 0;
			// When false, bytez holds an unfinished message and the next read is appended to it.
			boolean bytesProcessed = true;
			byte[] bytez = null;

			while (!doQuit && pipesConnected && listenUpdatePipe != null)
			{
				try
				{
					// Polls available() and sleeps 250 ms when it is 0, so pipesConnected and
					// doQuit are rechecked on each pass.
					int numOfBytez = listenUpdatePipe.available();
					if (numOfBytez > 0)
					{
						if (!bytesProcessed)
						{
							byte[] b = new byte[numOfBytez];
							listenUpdatePipe.read(b);
							byte[] new_bytez = new byte[b.length + bytez.length];
							for (int i = 0, j = 0; i < new_bytez.length; i++)
							{
								if (i < bytez.length)
								{
									new_bytez[i] = bytez[i];
								} else
								{
									new_bytez[i] = b[j];
									j++;
								}
							}
							bytez = new_bytez;
						} else
						{
							bytez = new byte[numOfBytez];
							listenUpdatePipe.read(bytez);
						}
						// A buffer is parsed only in the pixel state or when it looks complete: it
						// ends with "END]:" or "END]", or it begins with "[SAVE". Anything else is
						// kept and extended by the next read.
						if (pipeState == PipeState.RNDR_SAVE_PIXELS
							|| bytez.length >= 5 && ((bytez[bytez.length - 1] == ':'
							&& bytez[bytez.length - 2] == ']'
							&& bytez[bytez.length - 3] == 'D'
							&& bytez[bytez.length - 4] == 'N'
							&& bytez[bytez.length - 5] == 'E')
							|| (bytez[bytez.length - 1] == commandSuffix
							&& bytez[bytez.length - 2] == 'D'
							&& bytez[bytez.length - 3] == 'N'
							&& bytez[bytez.length - 4] == 'E')
							|| (bytez[0] == commandPrefix
							&& bytez[1] == 'S'
							&& bytez[2] == 'A'
							&& bytez[3] == 'V'
							&& bytez[4] == 'E'))
						)
						{
							bytesProcessed = true;
							for (int index = 0; index < bytez.length; )
							{
								if (pipeState == PipeState.RNDR_SAVE_PIXELS)
								{
									// A pixel row is width * 3 bytes, with width taken from the
									// last SAVE BEGIN; e.g. a width of 640 needs 1920 bytes before
									// the row is handed on.
									int[] components = new int[width * 3];
									if (bytez.length - index < components.length)
									{
										// the rest of the row is still on its way: keep this part
										// aside and append the next read to it
										bytez = Arrays.copyOfRange(bytez, index, bytez.length);
										bytesProcessed = false;
										break;
									}
									for (int j = index; j < components.length + index; j++)
									{
										// & 0xFF turns each signed byte into a value from 0 to
										// 255.
										components[j - index] = (bytez[j]) & 0xFF;
									}
									// one row of RGB pixels
									current_frTest.saveImagePixels(xstart, xend, ystart, yend, components);
									pipeState = PipeState.RNDR_SAVE;

									index += components.length;

								} else if (bytez[index] == commandPrefix)
								{
									// Index steps for "[INFO]:3:": after the '[' the index is 1,
									// the command INFO moves it to 5 (the ']'), the suffix step to
									// 6 (the ':'), the divider step to 7, the number "3" to 8, and
									// the check at the end of the pass skips the trailing ':'.
									index++; // advance one

									String command = parseDataUntil(bytez, index, commandSuffix);

									index += command.length();
									index++; // inc one for commandSuffix
									if (command.equals("INFO") || command.equals("SAVE") || command.equals("CLOSE"))
									{
										index++; // advance one for paramDivider

										String data = parseDataUntil(bytez, index, paramDivider);
										index += data.length();

										// The number after the command selects the window; the
										// first list entry with that which_win handles it.
										int which_win = Integer.parseInt(data);

										for (int i = 0; i < list.size(); i++)
										{
											final FinalRenderTest frTest = list.get(i).frTest;

											if (frTest.which_win == which_win)
											{
												if (command.equals("INFO"))
												{
													System.out.println("show info request [" + which_win + "]");
													frTest.showInfo();
												} else if (command.equals("SAVE"))
												{
													System.out.println("save request [" + which_win + "]");
													// SAVE only selects the window and enters RNDR_SAVE;
													// the image itself arrives as SAVE BEGIN, then SAVE
													// CONT with its pixel row, then SAVE END.
													pipeState = PipeState.RNDR_SAVE;
													current_frTest = frTest;
												} else if (command.equals("CLOSE"))
												{
													System.out.println("close request [" + which_win + "]");
													frTest.closeInfo();
													// Removing the last window ends the session: the
													// pipes are closed and this listener exits.
													list.remove(i);

													if (list.isEmpty())
													{
														disconnect();
														doQuit = true;
														listenUpdateThread = null;
													}
												}
												break; // found so exit
											}
										} // end for

									} else if (pipeState == PipeState.RNDR_SAVE)
									{
										// SAVE BEGIN:width:height: opens the image; SAVE
										// CONT:xstart:xend:ystart:yend: switches to the pixel
										// state, so the next width * 3 bytes are read as raw RGB;
										// SAVE END finishes the image and returns to waiting.
										if (command.equals("SAVE BEGIN"))
										{
											index++; // advance one for paramDivider

											String data = parseDataUntil(bytez, index, paramDivider);
											index += data.length();
											width = Integer.parseInt(data);

											index++; // advance one for paramDivider

											data = parseDataUntil(bytez, index, paramDivider);
											index += data.length();
											height = Integer.parseInt(data);

											current_frTest.saveImageBegin(width, height);
										} else if (command.equals("SAVE CONT"))
										{
											index++; // advance one for paramDivider
											String data = parseDataUntil(bytez, index, paramDivider);
											index += data.length();
											xstart = Integer.parseInt(data);
											index++; // advance one for paramDivider

											data = parseDataUntil(bytez, index, paramDivider);
											index += data.length();
											xend = Integer.parseInt(data);

											index++; // advance one for paramDivider

											data = parseDataUntil(bytez, index, paramDivider);
											index += data.length();
											ystart = Integer.parseInt(data);

											index++; // advance one for paramDivider

											data = parseDataUntil(bytez, index, paramDivider);
											index += data.length();
											yend = Integer.parseInt(data);

											pipeState = PipeState.RNDR_SAVE_PIXELS;

										} else if (command.equals("SAVE END"))
										{

											current_frTest.saveImageEnd();

											pipeState = PipeState.RNDR_DONE_WAIT;
										}
									}
								}
								// Skips one ']' or ':' left after a command or value, so the next
								// pass starts at the following '[' or at pixel data.
								if (index < bytez.length && (bytez[index] == commandSuffix || bytez[index] == paramDivider))
								{
									index++;
								}
							} // end for
						} else
						{
							bytesProcessed = false; // incomplete read so set aside to append more bytes
						}
					} else // no bytez available yet
					{
						Thread.sleep(250);
					}

				} catch (Exception e)
				{
					// Any exception in a pass is printed and polling continues.
					e.printStackTrace();
				}
			} // end while

			// close any windows still open
			if (list != null && list.size() > 0)
			{
				// Reached after disconnect or after the last CLOSE; the info of each remaining
				// window is closed and the list emptied.
				for (int i = 0; i < list.size(); i++)
				{
					final FinalRenderTest frTest = list.get(i).frTest;
					frTest.closeInfo();
				}
				list.clear();
			}

			System.out.println("No longer listening for finished rendering windows.  Assuming all closed.");
			// Clearing the static handle lets launchListenUpdateThread start a new listener.
			listenUpdateThread = null;

		} // end run()

	}

	/**
	 * Translates the scene to ICErender and drives the render handshake over the pipes.
	 */
	public class FRTranslateThread implements Runnable
	{
		FinalRenderPipe frPipe;
		RenderStylesEnum renderStyle;
		/**
		 * Holds the user's options while an AUTO render runs with factory settings; they are put
		 * back after the first scene translation.
		 */
		FinalRenderOptions backupOptions;
		// Read while renderFinalRender runs, so a bake keeps the copy that bakeWithFinalRenderThread
		// puts in the shared options only for that call.
		FinalRenderOptions startOptions = IceRender.getOptionsToRenderWith();

		public FRTranslateThread(FinalRenderPipe frPipe, RenderStylesEnum renderStyle)
		{
			this.frPipe = frPipe;
			this.renderStyle = renderStyle;
		}

		/**
		 * Runs one render job as a state machine that alternates between writing the command for
		 * the current state and reading the renderer's reply: NOT_READY asks to start, READY sends
		 * setup, SETUP sends the scene, RENDERING asks to render, FINISHED signals the end, and
		 * DONE_WAIT reads the window number, which ends the loop. Bakes repeat SETUP once per
		 * object, and animation passes through UPDATE and SETUP for each frame.
		 */
		public void run()
		{
			while (!pipesConnected)
			{
				try
				{
					Thread.sleep(250);
				} catch (InterruptedException ignore)
				{
				}
			}
			boolean checkBusy;

			///////////////// COMMON THREAD LOCKING /////////////////////////
			synchronized (lock)
			{
				// Claims busyProcessing under the lock; if another translate thread holds it, this
				// one rechecks every 100 ms. It is released after the main loop ends.
				checkBusy = busyProcessing;

				if (!checkBusy)
				{
					busyProcessing = true;
				}
			}

			while (checkBusy)
			{
				try
				{
					Thread.sleep(100);
					synchronized (lock)
					{
						checkBusy = busyProcessing;

						if (!checkBusy)
						{
							busyProcessing = true;
						}
					}
				} catch (InterruptedException ignore)
				{
				}
			}
			///////////////// END - COMMON THREAD LOCKING /////////////////////////

			PipeState pipeState = PipeState.RNDR_NOT_READY;
			// Starts by writing. Each write case either switches to READ to await a reply or, for
			// READY and ANIM_RNDR_UPDATE, stays in WRITE and goes straight on to the next state.
			PipeIO read_or_write = PipeIO.WRITE;

			int renderTimes = 1;
			int currentRendering = 0;

			long t1_start = 0;
			long t2_build = 0;
			long t3_end = 0;
			boolean doQuit = false;
			PipeState lastState = pipeState;

			// The loop also stops as soon as disconnect() clears pipesConnected or nulls a pipe.
			while (!doQuit && pipesConnected && translateWritePipe != null && translateReadPipe != null)
			{
				if (lastState != pipeState)
				{
					System.out.println("Translation Loop..." + pipeState);
				}
				lastState = pipeState;

				if (read_or_write == PipeIO.WRITE)
				{
					try
					{
						switch (pipeState)
						{
							case RNDR_NOT_READY:
							{
								if (outputAnimation)
								{
									File f = new File("C:\\temp\\");
									f.mkdirs();
								}
								// Opens the handshake; the reply must split on ':' into "[OK
								// START]" and "[END]".
								String message = "[START PLEASE]:[END]";

								byte[] b = message.getBytes();
								translateWritePipe.write(b);
								translateWritePipe.flush();

								read_or_write = PipeIO.READ;
								break;
							}

							case ANIM_RNDR_SETUP:
							case RNDR_SETUP:
							{
								// For bakes, currentRendering selects the object to bake on this
								// pass.
								if (FinalRenderTest.frOptions.getBoolean("bakeLightmaps"))
								{
									IceRender.iceRenderClient.setBakeObjectIndex(currentRendering);

								}

								IceRender.iceRenderClient.startProgress("ICErender: Building Scene", 100);
								System.gc();
								String message = "[BEGIN TRANSLATE]";

								byte[] b = message.getBytes();
								translateWritePipe.write(b);

								t1_start = System.nanoTime();
								try
								{
									// Rendering in the 3D view is told to stop, the current frame
									// is allowed to finish, and the solution and 3D locks are
									// taken before the scene is read; the finally block releases
									// them in reverse order and allows rendering again even if
									// translation throws.
									IceRender.iceRenderClient.setSoftLockAllowRender(false); // signal renders that will soon stop

									IceRender.iceRenderClient.waitUntilFrameFinished(); // wait for the current frame to finish
									IceRender.iceRenderClient.lockSolution();
									IceRender.iceRenderClient.lock3D();

									// Only still renders and the first animation frame send
									// callFRiBegin; later frames send only per-frame setup.
									if (outputAnimation && animationFrame > startFrame)
									{
										b = setupScene(null);
									} else // non animation or first frame
									{
										b = setupSceneFirstTime();
									}
									translateWritePipe.write(b);

									// send the scene lights when auto lighting is off
									if (!FinalRenderTest.frOptions.getBoolean("enableAutoLighting"))
									{
										// Scene lights are written by a LIGHTS traversal only when
										// auto lighting is off; the traversal writes into
										// tmpWriteStream, which points at the pipe only while it
										// runs.
										frPipe.tmpWriteStream = translateWritePipe;
										IceRender.iceRenderClient.traverseGeometry(frTest, frPipe, 0,
											IceRenderClientInterface.IceRenderTraverseGeometryMode.LIGHTS,
											IceRender.iceRenderClient.getSmoothAngle());
										frPipe.tmpWriteStream = null;
									}

									// vertices, materials and textures
									frPipe.tmpWriteStream = translateWritePipe;
									// Geometry is only traversed when there are objects; the
									// closing markers below are written either way, so an empty
									// scene still completes the handshake.
									if (IceRender.iceRenderClient.getObjectCount() > 0)
									{
										IceRender.iceRenderClient.traverseGeometry(frTest, frPipe, 0,
											IceRenderClientInterface.IceRenderTraverseGeometryMode.TRANSLATE_SCENE,
											IceRender.iceRenderClient.getSmoothAngle());
									}
									frPipe.tmpWriteStream = null;

								} catch (Exception e)
								{
									System.err.println("ICErender: Problem translating scene. " + e.getMessage());
									e.printStackTrace();
								} finally
								{
									IceRender.iceRenderClient.unlock3D();
									IceRender.iceRenderClient.unlockSolution();
									IceRender.iceRenderClient.setSoftLockAllowRender(true);
								}

								IceRender.iceRenderClient.endStatusDisplay();

								// Closes the scene; the renderer's reply ending in [END] then
								// moves the loop to the rendering state.
								message = "[END][SCENE FINISHED][END]";
								b = message.getBytes();
								translateWritePipe.write(b);
								translateWritePipe.flush();

								System.gc();

								// AUTO renders put the user's options back once the scene has been
								// sent with factory settings.
								if (backupOptions != null)
								{
									IceRender.setOptionsToRenderWith(backupOptions);
									backupOptions = null;
								}

								read_or_write = PipeIO.READ;
								break;
							}

							case RNDR_READY:
							{
								// AUTO style renders from a copy of the options with factory auto
								// settings applied, keeping the original so it can be restored
								// after translation.
								if (renderStyle == RenderStylesEnum.AUTO)
								{
									backupOptions = IceRender.getOptionsToRenderWith();
									FinalRenderOptions autoOptions = new FinalRenderOptions(backupOptions);
									IceRender.setOptionsToRenderWith(autoOptions);
									FinalRenderOptionsDialog.setFactoryAutoSettingsToOptions(autoOptions);
								}
								if (outputAnimation)
								{
									IceRender.iceRenderClient.updateIceRenderAnimation();
								}
								String message = "[BEGIN SETUP]";

								byte[] b = message.getBytes();
								translateWritePipe.write(b);

								// init() reloads frOptions, so for a bake the options captured
								// when this thread was constructed are put back over them.
								init();
								if (startOptions.getBoolean("bakeLightmaps"))
								{
									FinalRenderTest.frOptions = startOptions;
								}
								// renderTimes is the object count for bakes, e.g. 5 objects give 5
								// rounds of SETUP and RENDERING; otherwise it is 1.
								renderTimes = 1;
								if (FinalRenderTest.frOptions.getBoolean("bakeLightmaps"))
								{
									IceRender.iceRenderClient.traverseGeometry(frTest, frPipe, 0,
										IceRenderClientInterface.IceRenderTraverseGeometryMode.COUNT,
										IceRender.iceRenderClient.getSmoothAngle());
									renderTimes = IceRender.iceRenderClient.getObjectCount();
								}

								message = "[END]";
								b = message.getBytes();
								translateWritePipe.write(b);

								translateWritePipe.flush();

								// No switch to READ here: the next pass writes the scene in the
								// SETUP state.
								if (outputAnimation)
								{
									pipeState = PipeState.ANIM_RNDR_SETUP;
								} else
								{
									pipeState = PipeState.RNDR_SETUP;
								}
								currentRendering = 0;
								break;
							}
							case ANIM_RNDR_RENDERING:
							case RNDR_RENDERING:
							{
								// Ends the world. Between animation frames only endFrame() is
								// added, while the last frame or a still render also sends
								// callFRiEnd(); [RENDER][END] closes every variant.
								String message = "callFRiWorldEnd()";
								if (outputAnimation)
								{
									message += "endFrame()";
								}
								if (outputAnimation && animationFrame < endFrame)
								{
									message += "[END]";
								} else
								{
									message += "callFRiEnd()[END]";
								}
								message += "[RENDER]" // this should always go last ...
									+ "[END]";
								byte[] b = message.getBytes();
								translateWritePipe.write(b);
								translateWritePipe.flush();

								read_or_write = PipeIO.READ;
								break;
							}

							case RNDR_FINISHED:
							{

								// signal that sending is done
								String message = "[DONE SENDING][END]";
								byte[] b = message.getBytes();
								translateWritePipe.write(b);

								translateWritePipe.flush();
								read_or_write = PipeIO.READ;
								// After this message the loop only waits for the window number in
								// RNDR_DONE_WAIT.
								pipeState = PipeState.RNDR_DONE_WAIT; //exit anim loop
								break;
							}

							case ANIM_RNDR_UPDATE:
							{
								// Advances the 3D view's animation and the frame counter, then
								// builds the next frame without waiting for a reply.
								IceRender.iceRenderClient.updateIceRenderAnimation();
								animationFrame++;
								pipeState = PipeState.ANIM_RNDR_SETUP;
								break;
							}
						} // end switch(READ/WRITE)

					} catch (Exception e)
					{
						e.printStackTrace();
					}
				} else // READ
				{
					try
					{
						// Replies are read only when bytes are available; a single read is treated
						// as the whole reply and split on ':'.
						int numOfBytez = translateReadPipe.available();

						if (numOfBytez > 0)
						{
							switch (pipeState)
							{
								case RNDR_NOT_READY:
								{
									byte[] bytez = new byte[numOfBytez];
									translateReadPipe.read(bytez);
									String readString = new String(bytez);

									String[] strs = readString.split(":");

									// Any reply other than [OK START]:[END] leaves the state at
									// NOT_READY, so the switch back to WRITE sends the start
									// request again.
									if (strs[1].equals("[END]") && strs[0].equals("[OK START]"))
									{
										pipeState = PipeState.RNDR_READY;
									}
									read_or_write = PipeIO.WRITE;
									break;
								}

								case ANIM_RNDR_SETUP:
								case RNDR_SETUP:
								{
									byte[] bytez = new byte[numOfBytez];
									translateReadPipe.read(bytez);
									String readString = new String(bytez);
									String[] strs = readString.split(":");

									// Only a reply whose last ':' field is [END] advances the
									// state; other replies are dropped and the thread keeps
									// reading.
									if (strs[strs.length - 1].equals("[END]"))
									{
										t2_build = System.nanoTime();
										if (outputAnimation)
										{
											pipeState = PipeState.ANIM_RNDR_RENDERING;
										} else
										{

											pipeState = PipeState.RNDR_RENDERING;
										}
										read_or_write = PipeIO.WRITE;
									}
									break;
								}

								case ANIM_RNDR_RENDERING:
								case RNDR_RENDERING:
								{
									byte[] bytez = new byte[numOfBytez];
									translateReadPipe.read(bytez);
									String readString = new String(bytez);
									String[] strs = readString.split(":");

									if (strs[strs.length - 1].equals("[END]"))
									{
										t3_end = System.nanoTime();
										// Times come from nanoTime: the total runs from before
										// scene building to the final reply, building up to the
										// SETUP reply, and rendering after it; e.g. 2.5e9 ns is
										// passed to getTimeStr as 2.5 seconds.
										frTest.totalStr = FinalRenderTest.getTimeStr((t3_end - t1_start) * 1e-09);
										frTest.buildSceneStr = FinalRenderTest.getTimeStr((t2_build - t1_start) * 1e-09);
										frTest.renderingStr = FinalRenderTest.getTimeStr((t3_end - t2_build) * 1e-09);
										frTest.didOutputFile = FinalRenderTest.frOptions.getBoolean("doOutputFile");
										frTest.outputFilename = FinalRenderTest.frOptions.outputFilename;
										frTest.windowWidth = FinalRenderTest.frOptions.getInt("windowWidth");
										frTest.windowHeight = FinalRenderTest.frOptions.getInt("windowHeight");
										System.out.println("Total time (HH:MM:SS): " + frTest.totalStr);
										System.out.println("Scene building time:" + "   " + frTest.buildSceneStr);
										System.out.println("Rendering time:" + "        " + frTest.renderingStr);

										HashMap<String, Object> params = new HashMap<String, Object>();

										// store total render time in milliseconds
										params.put(FinalRenderCallback.ICE_RENDER_DURATION, (t3_end - t1_start) / 1000000L);

										// Listeners receive the total duration in milliseconds,
										// nanoseconds divided by 1000000, e.g. 2500 for 2.5
										// seconds.
										IceRender.notifyListners(FinalRenderCallback.EVENT.RENDER_FINISHED, params);

										IceRender.updateFinalRenderOutputFilename();

										if (FinalRenderTest.frOptions.getBoolean("bakeLightmaps"))
										{

											// The bake image is flipped vertically in place by
											// swapping row y with row height-1-y across the top
											// half; with 256 rows, rows 0 to 127 swap with 255 to
											// 128, and the middle row of an odd height stays put.
											// The flipped file is written back, then a BAKE
											// traversal hands the result to the geometry.
											try {
												// flip the baked image vertically
												BufferedImage bi = ImageIO.read(new File("resources\\testBake" + FinalRenderTest.frOptions.bakeNum + ".png"));

												for(int y = 0; y < bi.getHeight()/2; y++)
												{
													for(int x = 0; x < bi.getWidth(); x++)
													{
														int rgb = bi.getRGB(x,y);
														int rgb2 = bi.getRGB(x,bi.getHeight()-y-1);
														bi.setRGB(x,y,rgb2);
														bi.setRGB(x,bi.getHeight()-y-1,rgb);
													}
												}
												ImageIO.write(bi,"png",new File("resources\\testBake" + FinalRenderTest.frOptions.bakeNum + ".png"));
											} catch (Exception e) {e.printStackTrace();}

											// hand the baked result to the geometry
											IceRender.iceRenderClient.traverseGeometry(frTest, frPipe, 0,
												IceRenderClientInterface.IceRenderTraverseGeometryMode.BAKE,

												IceRender.iceRenderClient.getSmoothAngle());

										}
										// animation
										if (outputAnimation)
										{
											// Animation frames before endFrame go through
											// ANIM_RNDR_UPDATE; the last frame goes to FINISHED.
											if (animationFrame < endFrame)
											{
												pipeState = PipeState.ANIM_RNDR_UPDATE;
												read_or_write = PipeIO.WRITE;
											} else
											{
												pipeState = PipeState.RNDR_FINISHED;
												read_or_write = PipeIO.WRITE;
											}
										} // non-animation
										else
										{
											// check if multiple renders for baking
											currentRendering++;
											// Bakes loop back to SETUP for the next object until
											// every counted object has rendered; textures are
											// refreshed once, after the last.
											if (currentRendering < renderTimes)
											{
												pipeState = PipeState.RNDR_SETUP;
												read_or_write = PipeIO.WRITE;
											} else
											{
												// refresh textures after baking
												if (FinalRenderTest.frOptions.getBoolean("bakeLightmaps"))
												{
													IceRender.iceRenderClient.updateTextures();
												}
												pipeState = PipeState.RNDR_FINISHED;
												read_or_write = PipeIO.WRITE;
											}
										}
									}
									break;
								}

								case RNDR_DONE_WAIT:
								{
									byte[] bytez = new byte[numOfBytez];
									translateReadPipe.read(bytez);
									String readString = new String(bytez);
									String[] strs = readString.split(":");

									// The final reply [WHICH_WIN]:n:[END] gives the window number
									// that the listener matches requests against, and ends this
									// thread.
									if (strs[strs.length - 1].equals("[END]") && strs[0].equals("[WHICH_WIN]"))
									{
										frTest.which_win = Integer.parseInt(strs[1]);

										doQuit = true;

									}
									break;
								}
							} // end switch

						} else // before completion of received bytez
						{
							Thread.sleep(250);
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			} // end while

			// Frees the pipes for the next waiting translate thread.
			synchronized (lock)
			{
				busyProcessing = false;
			}
		}
	} // end class

	/**
	 * Launches the renderer executable and waits for it to exit, keeping processStarted true only
	 * while it runs.
	 */
	public class FinalRenderThread implements Runnable
	{

		public void run()
		{

			// sun.arch.data.model holds the JVM's bit width, e.g. "64", which selects the 64-bit
			// executable name.
			String osArch = System.getProperty("sun.arch.data.model");

			String execName;

			if (osArch.contains("64"))
			{
				execName = "ICErender64.exe";
			} else
			{
				execName = "ICErender.exe";
			}

			try
			{
				String path = IceRender.iceRenderClient.getIceRenderExePath();

				// Tries the client's executable folder first, then the bare name resolved against
				// the working directory.
				File testExistence = new File(path + execName);
				if (testExistence.exists())
				{
					path = path + execName;
				} else
				{
					path = execName;
					testExistence = new File(path);
				}

				if (testExistence.exists())
				{
					Process p = Runtime.getRuntime().exec(new String[] { path });

					// Set right after launch, which releases connect() from its wait.
					processStarted = true;

					p.waitFor();

					if (p.exitValue() != 0)
					{
						System.err.println(execName + " exited abnormally.");
					} else
					{
						System.out.println(execName + " finished normally.");
					}

				} else
				{
					System.err.println(execName + " is missing from the ICE folder.");
				}

			} catch (IOException ioe)
			{
				System.err.println("Cannot run " + execName + ": " + ioe.getMessage());
				return;
			} catch (InterruptedException ie)
			{
				System.err.println(execName + " was interrupted unexpectedly: " + ie.getMessage());
				return;
			} finally
			{
				// Runs on every exit path, including a missing executable, so connect() stops
				// retrying and the worker loops end once pipesConnected is cleared.
				processStarted = false;
				disconnect();
			}
		}
	}
	/**
	 * Whether the translate loop writes the next command or waits for a reply.
	 */
	public enum PipeIO
	{
		READ,
		WRITE
	}
	/**
	 * States for the translate and listener state machines. The listener moves through
	 * RNDR_DONE_WAIT, RNDR_SAVE and RNDR_SAVE_PIXELS; the translate thread uses the RNDR_*
	 * handshake states and the ANIM_* states for each animation frame.
	 */
	public enum PipeState
	{
		RNDR_NOT_READY,
		RNDR_READY,
		RNDR_SETUP,
		RNDR_RENDERING,
		RNDR_FINISHED,
		RNDR_DONE_WAIT,
		RNDR_INFO,
		RNDR_SAVE, RNDR_SAVE_PIXELS,
		RNDR_CLOSED,
		// Animation states
		ANIM_RNDR_SETUP,
		ANIM_RNDR_RENDERING,
		ANIM_RNDR_UPDATE
	}
}
