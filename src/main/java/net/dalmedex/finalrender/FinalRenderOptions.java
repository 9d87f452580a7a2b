/*
 * Holds the full set of named render options in a map from string key to FinalRenderOption, each
 * registered by initOptions with a type, a default and a range, plus a number of plain public
 * fields for settings kept outside that map. Callers read and write options by key through the
 * typed get and set overloads, and the setters report whether the stored value actually changed.
 * Settings travel to FinalRenderPropertiesUtility through setProperty and
 * copySettingsToProperties, and come back through getProperty and copyPropertiesToSettings.
 * initializePropertiesFiles uses the same path to write the LOW, MEDIUM and HIGH preset files.
 * Building an instance needs the render client and the options dialog's file chooser, because
 * construction fills the map from the client and derives the output filename from the chooser's
 * directory.
 */
package net.dalmedex.finalrender;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

import net.dalmedex.IceRender;
import net.dalmedex.material.IceRenderMaterialGroup;

/**
 * Each instance is an independent option set. The static fields, such as the preset indices, the
 * unique file counter and the label arrays, are shared by every instance.
 */
public class FinalRenderOptions {
    public static final String AUTO_PLACE_LIGHTS_STRING = "Automatically add lights";
    public static final String FX_FINISHES = "FX Finishes";
    public static final String USE_NO_FX_FINISHES_STRING = "Use no FX Finishes";
    public static final String MANUFACTURER_FX_FINISHES_STR = "Some manufacturers have provided FX Finishes that produce better rendered results.  Using these finishes will usually require more time for rendering.";
    public static final String MANUFACTURER_ENHANCED_FINISHES_STR = "Some manufacturers have provided enhanced finishes that produce better rendered results.  Using these finishes will usually require more time for rendering.";

    // The factory preset setting is an overall get/set for all options.
    // It defaults to CUSTOM.
    public enum PresetFactorySettings {
    	CUSTOM    (true),
    	LOW       (true),
    	MEDIUM    (true),
    	HIGH      (true);
    	
    	/**
    	 * Set from the constructor argument, and every constant passes true.
    	 */
    	private boolean isVisible = false;

    	PresetFactorySettings(boolean v) {
    		this.isVisible = v;
    	}
    	public boolean isVisible() {
    		return isVisible;
    	}
    }
    /**
     * Starts as CUSTOM. The copy constructor does not carry this field over; it copies only the
     * integer presetSettings.
     */
    public PresetFactorySettings presetFactorySettings = PresetFactorySettings.CUSTOM;
    
    /**
     * Index of the chosen preset. Its starting value 0 equals PRESET_SETTING_INDEX_CUSTOM, so a
     * new instance begins on custom settings.
     */
    public int presetSettings = 0;
    public static final int PRESET_SETTING_INDEX_CUSTOM = 0;
    /**
     * These three are not final and start at -1, so code can assign them at run time. Until then
     * none of them can equal the custom index 0.
     */
    public static int PRESET_SETTING_INDEX_LOW = -1;
    public static int PRESET_SETTING_INDEX_MEDIUM = -1;
    public static int PRESET_SETTING_INDEX_HIGH = -1;
    public static final String ICE_RENDER_SETTINGS_NAME_CUSTOM =           "Use Custom Settings";
    public static final String ICE_RENDER_SETTINGS_NAME_AUTO =             "Auto";
    public static final String ICE_RENDER_SETTINGS_NAME_LOW =              "Low (quick preview)";
    public static final String ICE_RENDER_SETTINGS_NAME_MEDIUM =           "Medium";
    public static final String ICE_RENDER_SETTINGS_NAME_HIGH =             "High (production quality)";


    /**
     * Key-to-option store behind every typed getter and setter, filled only by initOptions, which
     * clears it first. A lookup with an unregistered key returns null. Most accessors here
     * dereference that result without a check, so they throw NullPointerException for unknown
     * keys; only the two-argument getBoolean and getProperty tolerate them.
     */
    private HashMap<String,FinalRenderOption> optionsMap = new HashMap<String,FinalRenderOption>();
    public static final String GI_ENABLE = "giEnable";
    public static final String GI_QUALITY = "giQuality";
    public static final String AO_ENABLE = "aoEnable";
    public static final String AO_SAMPLES = "aoSamples";
    public static final String AO_DISTANCE = "aoDistance";
    public static final String AO_DARK = "aoDark";
    public static final String AO_BRIGHT = "aoBright";
    public static final String ENABLE_AUTO_LIGHTING = "enableAutoLighting";
    public static final String MATERIALS_ENABLE = "materialsEnable";
    public static final String ENABLE_MATERIAL_GROUP = "enableMaterialGroup";
    public static final String DIRTT_MATERIALS = "DIRTT Materials";
    /**
     * Built by the same concatenation that initOptions uses for material-group keys. It therefore
     * matches the key created for a group whose name equals the constant just before it.
     */
    public static final String ENABLE_MATERIAL_GROUP_DIRTT_MATERIALS = ENABLE_MATERIAL_GROUP + DIRTT_MATERIALS;
    public static final String NUM_PROCESSORS_CHOICE = "numProcessorsChoice";
    public static final String NUM_PROCESSORS = "numProcessors";
    public int bakeNum = 0;
    public static final String BAKE_LIGHT_MAPS = "bakeLightmaps";
    public static final String BAKE_EDGE_WIDTH = "bakeEdgeWidth";
    public static final String SMOOTH_SHADING = "smoothShading";
    public static final String ENABLE_TONE_MAPPING = "enableToneMapping";
    public static final String AFFECTS_BACKGROUND = "affectsBackground";
    public static final String TONE_METHOD = "toneMethod";
    public static final String TONE_BRIGHTNESS = "toneBrightness";
    public static final String TONE_DARKNESS = "toneDarkness";
    public static final String LENS_PRESET = "lensPreset";
    public static final String DO_OUTPUT_FILE = "doOutputFile";
    /**
     * Set by the constructor from the file chooser's current directory. setOutputFilename puts it
     * in front of every generated name without adding a separator of its own.
     */
    public String outputFilePath;
    public static final String OUTPUT_FILE_PREFIX = "outputFilePrefix";
    /**
     * Full path of the next output image. setOutputFilename rebuilds it from outputFilePath, the
     * OUTPUT_FILE_PREFIX option and, when unique names are on, a six-digit counter.
     */
    public String outputFilename;
    public static final String DO_UNIQUE_FILENAME = "doUniqueFilename";
    /**
     * Shared by all instances and never reset here. setOutputFilename moves it past files that
     * already exist, so within one run the numbers only go up.
     */
    public static long uniqueFileNumber = 0;
    /**
     * Labels in the same order as WindowResolution, so an ordinal indexes its own label.
     * WINDOW_RES_CHOICE defaults to _640x480, whose ordinal is 4, and resStrings[4] is "640x480".
     */
    public static String[] resStrings = {"3D Window Size", "Custom", "HD 1280x720", "HD 1920x1080", "640x480",  "800x600", "1024x768", "1280x960", "NTSC 720x480", "PAL 720x576"};
    /**
     * Options store these as ordinals. Reordering or inserting constants would change the meaning
     * of stored indices unless resStrings changes in step.
     */
    public enum WindowResolution {
        WINDOW_3D_SIZE,
        CUSTOM,
        HDTV_720,
        HDTV_1080,
        _640x480,
        _800x600,
        _1024x768,
        _1280x960,
        NTSC,
        PAL
    }
    public static final String WINDOW_RES_CHOICE = "windowResChoice";
    public static final String WINDOW_WIDTH = "windowWidth";
    public static final String WINDOW_HEIGHT = "windowHeight";
    /**
     * The backup resolution lives outside the option map. The copy constructor copies these fields
     * one by one.
     */
    public boolean useBackupRes = false;
    public int backupWidth = 640;
    public int backupHeight = 480;
    public static final String DPI = "dpi";
    /**
     * Labels for KEEP_UNIT, which defaults to index 1, that is "inches".
     */
    public static String[] keepUnitStrings = {"pixels", "inches", "cm"};
    public static final String KEEP_UNIT = "keepUnit";
    public static final String AUTO_UPDATE_WINDOW = "autoUpdateWindow";
    public static final String DOF_ENABLE = "enableDepthOfField";
    public static final String DOF_DISTANCE = "dofFocalDistance";
    public static final String DOF_APERTURE = "dofAperture";
    /**
     * Aperture range 0 to 1. DOF_APERTURE_DEFAULT_START is both the default of DOF_APERTURE and
     * the breakpoint at which the two conversion functions at the bottom switch branches.
     */
    private static final float DOF_APERTURE_DEFAULT_START = (0.25f);
    private static final float DOF_APERTURE_MIN = 0.0f;
    private static final float DOF_APERTURE_MAX = 1.0f;
    public static final String DOF_QUALITY = "dofQualitySamples";
    public static final String FLOOR_REFLECTIVITY = "floorReflectivity";
    public static final String GLASS_IOR = "glassIOR";
    public static final String LIGHT_BRIGHTNESS = "lightBrightness";
    /**
     * Same value as the literal default that initOptions registers for LIGHT_BRIGHTNESS.
     * initOptions does not read this constant, so changing one does not change the other.
     */
    public static final float DEFAULT_LIGHT_BRIGHTNESS = 1.00f;
    public static final String LIGHT_AMBIENT = "lightAmbient";
    /**
     * Matches the literal 0.25f default given to LIGHT_AMBIENT in initOptions, but the two are not
     * linked.
     */
    public static final float DEFAULT_LIGHT_AMBIENT = 0.25f;
    public static final String ENABLE_ARRAY_OF_LIGHTS = "enableArrayOfLights";

    public enum ArrayPlacementChoice {
        ABOVE_OBJS,
        ABOVE_CAM,
        LIGHTGRID
    }
    /**
     * Labels in ArrayPlacementChoice order. ARRAY_PLACEMENT_CHOICE defaults to LIGHTGRID, ordinal
     * 2, whose label is "Light Grid (Reveal & Photo)".
     */
    public static String[] arrayPlacementStrings = { "Above Objects (Photo)", "In Front of Camera (Photo)", "Light Grid (Reveal & Photo)" };
    public static final String ARRAY_PLACEMENT_CHOICE = "arrayPlacementChoice";
    public static final String ARRAY_ENABLE_LIMIT_NUMBER_OF_LIGHTS = "arrayEnableLimitNumberOfLights";
    public static final String ARRAY_LIMIT_NUMBER_OF_LIGHTS = "arrayLimitNumberOfLights";
    /**
     * Spacing factors kept outside the option map. Only the copy constructor touches them here.
     */
    public float aboveObjectsSpacingFactor = 1.0f;
    public float aboveCameraSpacingFactor = 1.0f;
    public static final String OVERRIDE_ABOVE_OBJECTS_HEIGHT = "overrideAboveObjectsHeight";
    public static final String ENABLE_ENVIRONMENT_LIGHT = "enableEnvironmentLight";
    public boolean enableSkyLight = false;
    public boolean enableSunLight = false;
    public static final String ARRAY_BRIGHTNESS = "arrayBrightness";
    public static final float DEFAULT_ARRAY_BRIGHTNESS = 1.0f;
    public static final String ABOVE_CAMERA_HEIGHT = "aboveCameraHeight";
    public static final String LIGHTGRID_SPACE_BETWEEN = "lightGridSpacing";
    public static final String LIGHTGRID_OFFSETX = "lightGridOffsetX";
    public static final String LIGHTGRID_OFFSETY = "lightGridOffsetY";
    public static final String ABOVE_OBJECTS_HEIGHT = "aboveObjectsHeight";
    public static final String ARRAY_COLOR = "arrayColor";
    public static final String ARRAY_NUMBER_ABOVE_CAMERA = "arrayNumberAboveCamera";
    /**
     * ARRAY_NUMBER_ABOVE_CAMERA stores the ordinal, not the light count. Its default _13 is stored
     * as 2, and its range 0 to 3 covers the four constants.
     */
    public enum ArrayNumberChoice {
        _5,
        _9,
        _13,
        _21
    }
    public static final String ARRAY_NUMBER_ABOVE_OBJECTS = "arrayNumberAboveObjects";
    /**
     * ARRAY_NUMBER_ABOVE_OBJECTS stores the ordinal, so the default _9 is stored as 1. Its range 0
     * to 4 covers the five constants.
     */
    public enum ArrayNumberSquaresChoice {
        _4,
        _9,
        _16,
        _25,
        _36
    }
    public boolean enableAO = false;
    public static final String ARRAY_SHADOW_TYPE = "arrayShadowType";
    public enum ShadowType {
        NONE,
        SHADOWMAP,
        AREASHADOWS
    }
    /**
     * Indexed by ShadowType ordinal, so SHADOWMAP (1) maps to "Shadow Maps (Fast)". The preset
     * files hold this label because ARRAY_SHADOW_TYPE is written with doStringList set to true.
     */
    public static String[] ShadowTypeStrings = {
        "No Shadows",
        "Shadow Maps (Fast)",
        "Area Shadows (Accurate)"
    };

    public static final String ARRAY_SHADOW_QUALITY = "arrayShadowQuality";
    public enum ShadowQuality {
        LOW,
        MEDIUM,
        HIGH
    }
    /**
     * Indexed by ShadowQuality ordinal. The ARRAY_SHADOW_QUALITY default MEDIUM, ordinal 1, maps
     * to "Medium".
     */
    public static String[] ShadowQualityStrings = {
        "Low", "Medium", "High"
    };
    public static final String SHADOW_QUALITY_OVERRIDE = "shadowQualityOverride";
    public static final String SHADOW_QUALITY_SHMAP_LOW = "shadowQualityShadowMapLow";
    public static final String SHADOW_QUALITY_SHMAP_MEDIUM = "shadowQualityShadowMapMedium";
    public static final String SHADOW_QUALITY_SHMAP_HIGH = "shadowQualityShadowMapHigh";
    public static final String SHADOW_QUALITY_AREA_SAMPLES_LOW = "shadowQualityAreaSamplesLow";
    public static final String SHADOW_QUALITY_AREA_SAMPLES_MEDIUM = "shadowQualityAreaSamplesMedium";
    public static final String SHADOW_QUALITY_AREA_SAMPLES_HIGH = "shadowQualityAreaSamplesHigh";

    public static final String AREA_OBJECT_SHADOW_QUALITY_OVERRIDE = "areaObjectShadowQualityOverride";
    public static final String AREA_OBJECT_SHADOW_QUALITY_LOW = "areaObjectShadowQualityLow";
    public static final String AREA_OBJECT_SHADOW_QUALITY_MEDIUM = "areaObjectShadowQualityMedium";
    public static final String AREA_OBJECT_SHADOW_QUALITY_HIGH = "areaObjectShadowQualityHigh";
    /**
     * Used as the registered defaults of the three AREA_OBJECT_SHADOW_QUALITY options, cast to
     * float as every default is.
     */
    public static final int DEFAULT_AREA_OBJECT_SHADOW_QUALITY_LOW_SAMPLES =     50;
    public static final int DEFAULT_AREA_OBJECT_SHADOW_QUALITY_MEDIUM_SAMPLES = 150;
    public static final int DEFAULT_AREA_OBJECT_SHADOW_QUALITY_HIGH_SAMPLES =   450;

    public static final String LIGHT_PHOTONS_OVERRIDE = "lightPhotonsOverride";
    public static final String LIGHT_PHOTONS_NUMBER = "lightPhotonsNumber";
    public static final String ARRAY_SHADOW_SOFTNESS = "arrayShadowSoftness";

    /**
     * Shared by the background source and the environment light source. The background defaults to
     * USE_3D_VIEW (4) and the environment light to COLOR (0), with labels taken from
     * ColorSourceTypeStrings by the same index.
     */
    public enum ColorSourceType {
        COLOR,
        PRESET_IMAGE,
        USER_IMAGE,
        BACKGROUND,
        USE_3D_VIEW,
    }
    public static String[] ColorSourceTypeStrings = {
        "Color",
        "Preset Image",
        "User Image",
        "Background",
        "Use 3D View"
    };
    public static final String BACKGROUND_SOURCE = "backgroundSource";
    public static final String BACKGROUND_COLOR = "backgroundColor";
    public static final String BACKGROUND_USER_IMAGE_FILE = "backgroundUserImageFile";
    /**
     * Relative path used as the default of all four image-file options. initPresetImages falls
     * back to it when the client supplies no preset path.
     */
    public static final String SKY_IMAGE = "resources\\images\\Sky.jpg";
    public static final String BACKGROUND_PRESET_IMAGE_FILE = "backgroundPresetImageFile";

    public static final String ENVIRONMENT_LIGHT_BRIGHTNESS = "environmentLightBrightness";
    public static final String ENVIRONMENT_LIGHT_SOURCE_CHOICE = "environmentLightSourceChoice";
    public static final String ENVIRONMENT_LIGHT_COLOR = "environmentLightColor";
    public static final String ENVIRONMENT_LIGHT_USER_IMAGE_FILE = "environmentLightUserImageFile";
    public static final String ENVIRONMENT_LIGHT_PRESET_IMAGE_FILE = "environmentLightPresetImageFile";

    public enum MapProjType {
        SPHERE,
        CYLINDER,
        SHRINK,
        SCREEN
    }
    /**
     * Indexed by MapProjType ordinal. The background defaults to SCREEN (3) and the environment
     * light to SPHERE (0).
     */
    public static String[] mapProjTypeStrings = { "Sphere", "Cylinder", "Shrink", "Screen" };
    public static final String BACKGROUND_MAP_PROJ_TYPE = "backgroundMapProjType";
    
    public static final String ENVIRONMENT_LIGHT_MAP_PROJ_TYPE = "environmentLightMapProjType";
    
    public boolean physicalSunSky = true;
    public boolean useSkyImage = true;
    public String skyImageFile = "C:\\rnl_probe.hdr";
    /**
     * The copy constructor copies this and sunDirection element by element, so each instance keeps
     * its own array.
     */
    public float[] skyColor = {1.0f, 1.0f, 1.0f};
    /**
     * Null until assigned. The copy constructor clones it only when it is non-null, so two
     * instances never share one Date.
     */
    public Date sunDateTime;
    public float sunLongitude;
    public float sunLatitude;
    public String sunLocation;
    public float[] sunDirection = {0.5f, 0.5f, -0.25f};
    public enum SunDirectionChoice {
        BY_DATE,
        BY_VECTOR
    }
    /**
     * BY_VECTOR is the starting choice, which pairs with the preset sunDirection vector rather
     * than a date.
     */
    public SunDirectionChoice sunDirectionChoice = SunDirectionChoice.BY_VECTOR;
    
    public enum RenderStylesEnum {
        AUTO,
        PHOTO
    }
    public enum Styles3DEnum {
        CLASSIC,
        REVEAL
    }

    public enum LightType {
        POINT,
        SPOT, 
        DISTANT,
        AMBIENT,
    }
    
    /**
     * Plain key strings like the others. The AA keys below contain spaces and are passed unchanged
     * as property names by setProperty.
     */
    public static final String USE_INSTANCES = "mspUseInstances";
    public static final String SHOW_DEBUG_DIALOG = "showDebugDialog";
    public static final String AA_ENABLE = "aa enable";
    public static final String AA_MINRATE = "aa minrate";
    public static final String AA_MAXRATE = "aa maxrate";
    public static final String AA_THRESH = "aa threshold";
    public static final String PIXEL_TEXTURE_FILTER_BLUR = "pixelTextureFilterBlur";
    public static final String PIXEL_TEXTURE_FILTER_SIZE = "pixelTextureFilterSize";
    public static final String[] pixelTextureFilterTypeStrings = {
        "Gaussian", "Box", "Area", "Triangle", "CatmullRom", "Sinc", "Disk", "Bessel"
    };

    // this is tied to an index in FinalRenderOptions.pixelTextureFilterTypeStrings!!!!
    public enum PixelTextureFilterType {
        GAUSSIAN,
        BOX, 
        AREA,
        TRIANGLE,
        CATMULLROM,
        SINC,
        DISK,
        BESSEL,
    }

    public static final String PIXEL_TEXTURE_FILTER_TYPE = "pixelTextureFilterType";
    public static final String LOW_PRIORITY_RENDERING = "lowPriorityRendering";
    public static final String ENABLE_CAUSTICS = "enableCaustics";
    public static final String CAUSTICS_ACCURACY = "causticsAccuracy";
    public static final String CAUSTICS_USE_MAX_RADIUS = "causticsUseMaxRadius";
    public static final String CAUSTICS_MAX_RADIUS = "causticsMaxRadius";
    public static final String GI_BOUNCES = "giBounces";
    public static final String GI_SATURATION = "giSaturation";
    public static final String GI_MULTIPLIER = "giMultiplier";
    public static final String GI_COLOR_BLEEDING = "giColorBleeding";
    public static final String GI_AQMC_MIN_RATE = "giAqmcMinRate";
    public static final String GI_AQMC_MAX_RATE = "giAqmcMaxRate";
    public static final String GI_AQMC_MIN_RAYS = "giAqmcMinRays";
    public static final String GI_AQMC_MAX_RAYS = "giAqmcMaxRays";
    public static final String GI_AQMC_NOISE_ERROR = "giAqmcNoiseError";
    public static final String GI_AQMC_JITTER = "giAqmcJitter";
    public static final String GI_AQMC_SHARE_SAMPLES = "giAqmcShareSamples";
    public static final String GI_AQMC_INTERP_SAMPLES = "giAqmcInterpSamples";
    public static final String GI_DETAILS_ENABLE = "giDetailsEnable";
    public static final String GI_DETAILS_DISTANCE = "giDetailsDistance";
    public static final String GI_DETAILS_SAMPLES = "giDetailsSamples";
    public static final String GI_AQMC_USE_DECAY = "giAqmcUseDecay";
    public static final String GI_AQMC_DECAY_DIST = "giAqmcDecayDist";
    public static final String GI_AQMC_SEC_MODE = "giAqmcSecMode";
    public static final String GI_AQMC_NUM_SEC_RAYS = "giAqmcNumSecRays";
    public static final String GI_AQMC_LM_USE_PREPASS = "giAqmcLmUsePrepass";
    public static final String GI_AQMC_LM_PREPASS_SAMPLES = "giAqmcLmPrepassSamples";
    public static final String GI_AQMC_LM_METHOD = "giAqmcLmMethod";
    public static final String GI_AQMC_LM_DENSITY = "giAqmcLmDensity";
    public static final String GI_AQMC_LM_RADIUS = "giAqmcLmRadius";
    public static final String GI_AQMC_LM_RAYS = "giAqmcLmRays";

    /**
     * Builds every option in a local list and then rebuilds optionsMap from it, so calling it
     * again resets every option to its default. Each entry gives a leading flag, the key, the
     * type, the default, the lower and upper bounds and, for choice options, the label array.
     * IceRender.iceRenderClient is dereferenced without a null check, so the client must be set
     * before any instance is built.
     */
    public void initOptions() {
    	ArrayList<FinalRenderOption> optsList = new ArrayList<FinalRenderOption>();
    	
    	// "Global Illumination" panel
    	optsList.add(new FinalRenderOption(true, GI_ENABLE, 
    			FinalRenderOption.OptionType.BOOLEAN, 0.0f, 0.0f, 0.0f, null));
    	// GI quality is an integer from 0 to 20, starting at 0.
    	optsList.add(new FinalRenderOption(true, GI_QUALITY, 
    			FinalRenderOption.OptionType.INT, 0.0f, 0.0f, 20.f, null));

    	// "Ambient Occlusion" panel
    	optsList.add(new FinalRenderOption(true, AO_ENABLE, 
    			FinalRenderOption.OptionType.BOOLEAN, 0.0f, 0.0f, 0.0f, null));
    	// Ambient occlusion sample count from 1 to 256, starting at 32.
    	optsList.add(new FinalRenderOption(true, AO_SAMPLES, 
    			FinalRenderOption.OptionType.INT, 32.0f, 1.0f, 256.0f, null));
    	optsList.add(new FinalRenderOption(true, AO_DISTANCE, 
    			FinalRenderOption.OptionType.FLOAT, 64.0f, 0.0f, Float.MAX_VALUE, null));
    	// The AO dark level is the only AO value allowed below zero, down to -4.
    	optsList.add(new FinalRenderOption(true, AO_DARK, 
    			FinalRenderOption.OptionType.FLOAT, 0.0f, -4.0f, 2.0f, null));
    	optsList.add(new FinalRenderOption(true, AO_BRIGHT, 
    			FinalRenderOption.OptionType.FLOAT, 1.0f, 0.0f, 2.0f, null));
    	
    	// "Other" panel
    	optsList.add(new FinalRenderOption(true, ENABLE_AUTO_LIGHTING, 
    			FinalRenderOption.OptionType.BOOLEAN, 0.0f, 0.0f, 0.0f, null));
    	optsList.add(new FinalRenderOption(true, MATERIALS_ENABLE, 
    			FinalRenderOption.OptionType.BOOLEAN, 1.0f, 0.0f, 0.0f, null));
        // Queried on every call. Each group gets one BOOLEAN option keyed ENABLE_MATERIAL_GROUP
        // plus the group name, so a group named "Wood" gets "enableMaterialGroupWood". Two groups
        // with the same name collapse into one map entry when the map is built.
        ArrayList<IceRenderMaterialGroup> matGroups = IceRender.iceRenderClient.getMaterialGroups();
        for (int i = 0; i < matGroups.size(); i++) {
        	optsList.add(new FinalRenderOption(false, ENABLE_MATERIAL_GROUP + matGroups.get(i).getName(), 
        			FinalRenderOption.OptionType.BOOLEAN, 1.0f, 0.0f, 0.0f, null));
        }
    	optsList.add(new FinalRenderOption(true, NUM_PROCESSORS_CHOICE, 
    			FinalRenderOption.OptionType.INT, 0.0f, 0.0f, 1.0f, null)); // either all or a given number
    	optsList.add(new FinalRenderOption(true, NUM_PROCESSORS, 
    			FinalRenderOption.OptionType.INT, 1.0f, 1.0f, Float.MAX_VALUE, null));
    	optsList.add(new FinalRenderOption(false, BAKE_LIGHT_MAPS, 
    			FinalRenderOption.OptionType.BOOLEAN, 0.0f, 0.0f, 0.0f, null));
    	optsList.add(new FinalRenderOption(false, BAKE_EDGE_WIDTH, 
    			FinalRenderOption.OptionType.INT, 4.0f, 0.0f, Float.MAX_VALUE, null));
    	optsList.add(new FinalRenderOption(false, SMOOTH_SHADING, 
    			FinalRenderOption.OptionType.BOOLEAN, 1.0f, 0.0f, 0.0f, null));
    	
    	// "Tone Mapping" panel
    	optsList.add(new FinalRenderOption(true, ENABLE_TONE_MAPPING, 
    			FinalRenderOption.OptionType.BOOLEAN, 1.0f, 0.0f, 0.0f, null));
    	optsList.add(new FinalRenderOption(true, AFFECTS_BACKGROUND, 
    			FinalRenderOption.OptionType.BOOLEAN, 1.0f, 0.0f, 0.0f, null));
    	optsList.add(new FinalRenderOption(true, TONE_METHOD, 
    			FinalRenderOption.OptionType.INT, 2.0f, 0.0f, 3.0f, null));
    	optsList.add(new FinalRenderOption(true, TONE_BRIGHTNESS, 
    			FinalRenderOption.OptionType.FLOAT, 1.0f, 0.0f, Float.MAX_VALUE, null));
    	optsList.add(new FinalRenderOption(true, TONE_DARKNESS, 
    			FinalRenderOption.OptionType.FLOAT, 1.0f, 0.0f, Float.MAX_VALUE, null));
    	
    	// "Output" panel
    	optsList.add(new FinalRenderOption(true, DO_OUTPUT_FILE, 
    			FinalRenderOption.OptionType.BOOLEAN, 1.0f, 0.0f, 0.0f, null));
    	// STRING options take the default value itself in place of a float. With unique names on,
    	// the constructor's first name is therefore outputFilePath plus "result000000.jpg" when no
    	// such file exists yet.
    	optsList.add(new FinalRenderOption(true, OUTPUT_FILE_PREFIX, 
    			FinalRenderOption.OptionType.STRING, "result", 0.0f, 0.0f, null));
    	optsList.add(new FinalRenderOption(true, DO_UNIQUE_FILENAME, 
    			FinalRenderOption.OptionType.BOOLEAN, 1.0f, 0.0f, 0.0f, null));
    	// Choice options pass 0 for both bounds and supply the label array instead. The default is
    	// an enum ordinal converted to float.
    	optsList.add(new FinalRenderOption(true, WINDOW_RES_CHOICE, 
    			FinalRenderOption.OptionType.INT, (float) WindowResolution._640x480.ordinal(), 0.0f, 0.0f, resStrings));
    	// Width and height default to 640 by 480, which matches the _640x480 default of
    	// WINDOW_RES_CHOICE.
    	optsList.add(new FinalRenderOption(true, WINDOW_WIDTH, 
    			FinalRenderOption.OptionType.INT, 640.0f, 1.0f, Float.MAX_VALUE, null));
    	optsList.add(new FinalRenderOption(true, WINDOW_HEIGHT, 
    			FinalRenderOption.OptionType.INT, 480.0f, 1.0f, Float.MAX_VALUE, null));
    	optsList.add(new FinalRenderOption(true, DPI, 
    			FinalRenderOption.OptionType.INT, 200.0f, 1.0f, Float.MAX_VALUE, null));
    	optsList.add(new FinalRenderOption(true, KEEP_UNIT, 
    			FinalRenderOption.OptionType.INT, 1.0f, 0.0f, 0.0f, keepUnitStrings));
    	optsList.add(new FinalRenderOption(true, AUTO_UPDATE_WINDOW, 
    			FinalRenderOption.OptionType.BOOLEAN, 1.0f, 0.0f, 0.0f, null));	
    	
    	// "Depth of Field" panel
    	optsList.add(new FinalRenderOption(true, DOF_ENABLE, 
    			FinalRenderOption.OptionType.BOOLEAN, 0.0f, 0.0f, 0.0f, null));
    	// Focal distance may be any float, negative values included.
    	optsList.add(new FinalRenderOption(true, DOF_DISTANCE, 
    			FinalRenderOption.OptionType.FLOAT, 200.0f, -Float.MAX_VALUE, Float.MAX_VALUE, null));
    	// Uses the same constants as the aperture conversion functions, so the option's range and
    	// default stay consistent with them.
    	optsList.add(new FinalRenderOption(true, DOF_APERTURE, 
    			FinalRenderOption.OptionType.FLOAT, DOF_APERTURE_DEFAULT_START, 
    			DOF_APERTURE_MIN, DOF_APERTURE_MAX, null));
    	optsList.add(new FinalRenderOption(true, DOF_QUALITY, 
    			FinalRenderOption.OptionType.INT, 16.0f, 1.0f, 1024.0f, null));
    	
    	// "Lighting" panel
    	optsList.add(new FinalRenderOption(true, FLOOR_REFLECTIVITY, 
    			FinalRenderOption.OptionType.FLOAT, 0.0f, 0.0f, 100.0f, null));
    	optsList.add(new FinalRenderOption(false, GLASS_IOR, 
    			FinalRenderOption.OptionType.FLOAT, 1.0f, 0.1f, 10.0f, null));
    	optsList.add(new FinalRenderOption(true, LIGHT_BRIGHTNESS, 
    			FinalRenderOption.OptionType.FLOAT, 1.0f, 0.0f, Float.MAX_VALUE, null));
    	optsList.add(new FinalRenderOption(true, LIGHT_AMBIENT, 
    			FinalRenderOption.OptionType.FLOAT, 0.25f, 0.0f, 1.0f, null));
    	optsList.add(new FinalRenderOption(true, ENABLE_ARRAY_OF_LIGHTS, 
    			FinalRenderOption.OptionType.BOOLEAN, 1.0f, 0.0f, 0.0f, null));
    	// The default is ordinal 2, LIGHTGRID.
    	optsList.add(new FinalRenderOption(true, ARRAY_PLACEMENT_CHOICE, 
    			FinalRenderOption.OptionType.INT, (float)  ArrayPlacementChoice.LIGHTGRID.ordinal(), 0.0f, 1.0f, arrayPlacementStrings));
    	optsList.add(new FinalRenderOption(true, OVERRIDE_ABOVE_OBJECTS_HEIGHT,
    			FinalRenderOption.OptionType.BOOLEAN, 0.0f, 0.0f, 0.0f, null));
    	optsList.add(new FinalRenderOption(true, ARRAY_BRIGHTNESS, 
    			FinalRenderOption.OptionType.FLOAT, 1.0f, 0.0f, Float.MAX_VALUE, null));
    	optsList.add(new FinalRenderOption(true, ABOVE_CAMERA_HEIGHT, 
    			FinalRenderOption.OptionType.FLOAT, 8.33f, 0.0f, Float.MAX_VALUE, null));
    	optsList.add(new FinalRenderOption(true, LIGHTGRID_SPACE_BETWEEN,
    			FinalRenderOption.OptionType.FLOAT, 10.0f, 0.0f, Float.MAX_VALUE, null));
    	optsList.add(new FinalRenderOption(true, LIGHTGRID_OFFSETX,
    			FinalRenderOption.OptionType.FLOAT, 0.0f, -Float.MAX_VALUE, Float.MAX_VALUE, null));
    	optsList.add(new FinalRenderOption(true, LIGHTGRID_OFFSETY,
    			FinalRenderOption.OptionType.FLOAT, 0.0f, -Float.MAX_VALUE, Float.MAX_VALUE, null));
    	optsList.add(new FinalRenderOption(true, ABOVE_OBJECTS_HEIGHT, 
    			FinalRenderOption.OptionType.FLOAT, 10.0f, 0.0f, Float.MAX_VALUE, null));
    	// Each initOptions call passes a newly allocated array as the COLOR default.
    	optsList.add(new FinalRenderOption(true, ARRAY_COLOR, 
    			FinalRenderOption.OptionType.COLOR, new float[] {1.0f, 1.0f, 1.0f}, 0.0f, 0.0f, null));
    	optsList.add(new FinalRenderOption(true, ARRAY_ENABLE_LIMIT_NUMBER_OF_LIGHTS,
    			FinalRenderOption.OptionType.BOOLEAN, 1.0f, 0.0f, 0.0f, null)); // enabled by default
    	// Caps the light count between 1 and 1000. The enable option above switches it on by
    	// default.
    	optsList.add(new FinalRenderOption(true, ARRAY_LIMIT_NUMBER_OF_LIGHTS,
    			FinalRenderOption.OptionType.INT, 50.0f, 1.0f, 1000.0f, null));
    	// The stored value is an ArrayNumberChoice index, so 2 means _13, not two lights.
    	optsList.add(new FinalRenderOption(true, ARRAY_NUMBER_ABOVE_CAMERA, 
    			FinalRenderOption.OptionType.INT, (float) ArrayNumberChoice._13.ordinal(), 0.0f, 3.0f, null));
    	optsList.add(new FinalRenderOption(true, ARRAY_NUMBER_ABOVE_OBJECTS,
    			FinalRenderOption.OptionType.INT, (float) ArrayNumberSquaresChoice._9.ordinal(), 0.0f, 4.0f, null));
    	// ShadowType.SHADOWMAP gives the default 1, which shows as "Shadow Maps (Fast)".
    	optsList.add(new FinalRenderOption(true, ARRAY_SHADOW_TYPE, 
    			FinalRenderOption.OptionType.INT, (float) ShadowType.SHADOWMAP.ordinal(), 0.0f, 0.0f, ShadowTypeStrings));
    	optsList.add(new FinalRenderOption(true, ARRAY_SHADOW_QUALITY, 
    			FinalRenderOption.OptionType.INT, (float) ShadowQuality.MEDIUM.ordinal(), 0.0f, 0.0f, ShadowQualityStrings));
    	optsList.add(new FinalRenderOption(true, ARRAY_SHADOW_SOFTNESS,
    			FinalRenderOption.OptionType.FLOAT, 1.0f, 0.0f, 10.0f, null));
    	optsList.add(new FinalRenderOption(true, SHADOW_QUALITY_OVERRIDE, 
    			FinalRenderOption.OptionType.BOOLEAN, 0.0f, 0.0f, 0.0f, null));
    	// Shadow-map sizes per quality level: 64, 256 and 1024, each allowed from 1 to 10000.
    	optsList.add(new FinalRenderOption(true, SHADOW_QUALITY_SHMAP_LOW, 
    			FinalRenderOption.OptionType.INT, 64.0f, 1.0f, 10000.0f, null));
    	optsList.add(new FinalRenderOption(true, SHADOW_QUALITY_SHMAP_MEDIUM, 
    			FinalRenderOption.OptionType.INT, 256.0f, 1.0f, 10000.0f, null));
    	optsList.add(new FinalRenderOption(true, SHADOW_QUALITY_SHMAP_HIGH, 
    			FinalRenderOption.OptionType.INT, 1024.0f, 1.0f, 10000.0f, null));
    	// Area-shadow sample counts per quality level: 4, 32 and 64, each allowed from 1 to 10000.
    	optsList.add(new FinalRenderOption(true, SHADOW_QUALITY_AREA_SAMPLES_LOW, 
    			FinalRenderOption.OptionType.INT, 4.0f, 1.0f, 10000.0f, null));
    	optsList.add(new FinalRenderOption(true, SHADOW_QUALITY_AREA_SAMPLES_MEDIUM, 
    			FinalRenderOption.OptionType.INT, 32.0f, 1.0f, 10000.0f, null));
    	optsList.add(new FinalRenderOption(true, SHADOW_QUALITY_AREA_SAMPLES_HIGH, 
    			FinalRenderOption.OptionType.INT, 64.0f, 1.0f, 10000.0f, null));
    	optsList.add(new FinalRenderOption(true, AREA_OBJECT_SHADOW_QUALITY_OVERRIDE, 
    			FinalRenderOption.OptionType.BOOLEAN, 0.0f, 0.0f, 0.0f, null));
    	// Area-object samples per level default to 50, 150 and 450, taken from the
    	// DEFAULT_AREA_OBJECT_SHADOW_QUALITY constants.
    	optsList.add(new FinalRenderOption(true, AREA_OBJECT_SHADOW_QUALITY_LOW, 
    			FinalRenderOption.OptionType.INT, (float) DEFAULT_AREA_OBJECT_SHADOW_QUALITY_LOW_SAMPLES, 1.0f, 10000.0f, null));
    	optsList.add(new FinalRenderOption(true, AREA_OBJECT_SHADOW_QUALITY_MEDIUM, 
    			FinalRenderOption.OptionType.INT, (float) DEFAULT_AREA_OBJECT_SHADOW_QUALITY_MEDIUM_SAMPLES, 1.0f, 10000.0f, null));
    	optsList.add(new FinalRenderOption(true, AREA_OBJECT_SHADOW_QUALITY_HIGH, 
    			FinalRenderOption.OptionType.INT, (float) DEFAULT_AREA_OBJECT_SHADOW_QUALITY_HIGH_SAMPLES, 1.0f, 10000.0f, null));
    	optsList.add(new FinalRenderOption(true, LIGHT_PHOTONS_OVERRIDE, 
    			FinalRenderOption.OptionType.BOOLEAN, 0.0f, 0.0f, 0.0f, null));
    	optsList.add(new FinalRenderOption(true, LIGHT_PHOTONS_NUMBER, 
    			FinalRenderOption.OptionType.INT, 10000.0f, 1.0f, Float.MAX_VALUE, null));
    	
    	// "Environment" panel
    	optsList.add(new FinalRenderOption(true, BACKGROUND_SOURCE, 
    			FinalRenderOption.OptionType.INT, (float) ColorSourceType.USE_3D_VIEW.ordinal(), 0.0f, 0.0f, ColorSourceTypeStrings));
    	optsList.add(new FinalRenderOption(true, BACKGROUND_COLOR, 
    			FinalRenderOption.OptionType.COLOR, new float[] {0.7f,0.7f,0.7f}, 0.0f, 0.0f, null));
    	// Both background image options start at SKY_IMAGE. The constructor's call to
    	// initPresetImages may replace them with the client's preset path.
    	optsList.add(new FinalRenderOption(true, BACKGROUND_USER_IMAGE_FILE, 
    			FinalRenderOption.OptionType.STRING, SKY_IMAGE, 0.0f, 0.0f, null));
    	optsList.add(new FinalRenderOption(true, BACKGROUND_PRESET_IMAGE_FILE, 
    			FinalRenderOption.OptionType.STRING, SKY_IMAGE, 0.0f, 0.0f, null));
    	optsList.add(new FinalRenderOption(true, BACKGROUND_MAP_PROJ_TYPE, 
    			FinalRenderOption.OptionType.INT, (float) MapProjType.SCREEN.ordinal(), 0.0f, 0.0f, mapProjTypeStrings));
    	
    	optsList.add(new FinalRenderOption(true, ENABLE_ENVIRONMENT_LIGHT, 
    			FinalRenderOption.OptionType.BOOLEAN, 0.0f, 0.0f, 0.0f, null));
    	optsList.add(new FinalRenderOption(true, ENVIRONMENT_LIGHT_BRIGHTNESS, 
    			FinalRenderOption.OptionType.FLOAT, 1.0f, 0.0f, Float.MAX_VALUE, null));
    	optsList.add(new FinalRenderOption(true, ENVIRONMENT_LIGHT_SOURCE_CHOICE, 
    			FinalRenderOption.OptionType.INT, (float) ColorSourceType.COLOR.ordinal(), 0.0f, 0.0f, ColorSourceTypeStrings));
    	optsList.add(new FinalRenderOption(true, ENVIRONMENT_LIGHT_COLOR, 
    			FinalRenderOption.OptionType.COLOR, new float[] {1.0f,1.0f,1.0f}, 0.0f, 0.0f, null));
    	optsList.add(new FinalRenderOption(true, ENVIRONMENT_LIGHT_USER_IMAGE_FILE, 
    			FinalRenderOption.OptionType.STRING, SKY_IMAGE, 0.0f, 0.0f, null));
    	optsList.add(new FinalRenderOption(true, ENVIRONMENT_LIGHT_PRESET_IMAGE_FILE,
    			FinalRenderOption.OptionType.STRING, SKY_IMAGE, 0.0f, 0.0f, null));
    	optsList.add(new FinalRenderOption(true, ENVIRONMENT_LIGHT_MAP_PROJ_TYPE, 
    			FinalRenderOption.OptionType.INT, (float) MapProjType.SPHERE.ordinal(), 0.0f, 0.0f, mapProjTypeStrings));

    	// "Image Quality: Anti-Aliasing" panel
    	optsList.add(new FinalRenderOption(true, AA_ENABLE, 
    			FinalRenderOption.OptionType.BOOLEAN, 1.0f, 0.0f, 0.0f, null));
    	// AA minimum and maximum rates share the range -8 to 5, with defaults -1 and 2.
    	optsList.add(new FinalRenderOption(true, AA_MINRATE, 
    			FinalRenderOption.OptionType.INT, -1.0f, -8.0f, 5.0f, null));
    	optsList.add(new FinalRenderOption(true, AA_MAXRATE, 
    			FinalRenderOption.OptionType.INT, 2.0f, -8.0f, 5.0f, null));
    	// The AA threshold is a fraction from 0 to 1, starting at 0.065.
    	optsList.add(new FinalRenderOption(true, AA_THRESH, 
    			FinalRenderOption.OptionType.FLOAT, 0.065f, 0.0f, 1.0f, null));
    	
    	// "Image Quality: Texture Filtering" panel
    	optsList.add(new FinalRenderOption(true, PIXEL_TEXTURE_FILTER_BLUR, 
    			FinalRenderOption.OptionType.FLOAT, 0.5f, 0.0f, 1.0f, null));
    	optsList.add(new FinalRenderOption(true, PIXEL_TEXTURE_FILTER_SIZE, 
    			FinalRenderOption.OptionType.FLOAT, 1.5f, 1.0f, 20.0f, null));
    	// GAUSSIAN has ordinal 0, the first label in pixelTextureFilterTypeStrings.
    	optsList.add(new FinalRenderOption(true, PIXEL_TEXTURE_FILTER_TYPE, 
    			FinalRenderOption.OptionType.INT, (float) PixelTextureFilterType.GAUSSIAN.ordinal(), 0.0f, 0.0f, pixelTextureFilterTypeStrings));

    	optsList.add(new FinalRenderOption(false, USE_INSTANCES,
    			FinalRenderOption.OptionType.BOOLEAN, 1.0f, 0.0f, 0.0f, null));
    	optsList.add(new FinalRenderOption(false, SHOW_DEBUG_DIALOG, 
    			FinalRenderOption.OptionType.BOOLEAN, 0.0f, 0.0f, 0.0f, null));

    	optsList.add(new FinalRenderOption(true, LOW_PRIORITY_RENDERING,
    			FinalRenderOption.OptionType.BOOLEAN, 0.0f, 0.0f, 0.0f, null));
    	optsList.add(new FinalRenderOption(true, ENABLE_CAUSTICS,
				FinalRenderOption.OptionType.BOOLEAN, 0.0f, 0.0f, 0.0f, null));
    	// Caustics accuracy may go up to ten million, starting at 60.
    	optsList.add(new FinalRenderOption(true, CAUSTICS_ACCURACY,
				FinalRenderOption.OptionType.INT, 60.0f, 1.0f, 10000000.0f, null));
    	optsList.add(new FinalRenderOption(true, CAUSTICS_USE_MAX_RADIUS,
				FinalRenderOption.OptionType.BOOLEAN, 1.0f, 0.0f, 0.0f, null));
    	optsList.add(new FinalRenderOption(true, CAUSTICS_MAX_RADIUS,
				FinalRenderOption.OptionType.FLOAT, 20.0f, 0.0f, Float.MAX_VALUE, null));
		optsList.add(new FinalRenderOption(true, GI_BOUNCES,
				FinalRenderOption.OptionType.INT, 2.0f, 0.0f, 1000.0f, null));
		optsList.add(new FinalRenderOption(true, GI_SATURATION,
				FinalRenderOption.OptionType.FLOAT, 1.0f, 0.0f, 10.0f, null));
		optsList.add(new FinalRenderOption(true, GI_MULTIPLIER,
				FinalRenderOption.OptionType.FLOAT, 1.0f, 0.0f, 100.0f, null));
		optsList.add(new FinalRenderOption(true, GI_COLOR_BLEEDING,
				FinalRenderOption.OptionType.FLOAT, 1.0f, 0.0f, 10.0f, null));
		// AQMC minimum and maximum rates share the range -5 to 5, with defaults -5 and -2.
		optsList.add(new FinalRenderOption(true, GI_AQMC_MIN_RATE,
				FinalRenderOption.OptionType.INT, -5.0f, -5.0f, 5.0f, null));
		optsList.add(new FinalRenderOption(true, GI_AQMC_MAX_RATE,
				FinalRenderOption.OptionType.INT, -2.0f, -5.0f, 5.0f, null));
		optsList.add(new FinalRenderOption(true, GI_AQMC_MIN_RAYS,
				FinalRenderOption.OptionType.INT, 4.0f, 1.0f, Float.MAX_VALUE, null));
		optsList.add(new FinalRenderOption(true, GI_AQMC_MAX_RAYS,
				FinalRenderOption.OptionType.INT, 64.0f, 1.0f, Float.MAX_VALUE, null));
		optsList.add(new FinalRenderOption(true, GI_AQMC_NOISE_ERROR,
				FinalRenderOption.OptionType.FLOAT, 0.12f, 0.0f, 1.0f, null));
		optsList.add(new FinalRenderOption(true, GI_AQMC_JITTER,
				FinalRenderOption.OptionType.BOOLEAN, 0.0f, 0.0f, 0.0f, null));
		optsList.add(new FinalRenderOption(true, GI_AQMC_SHARE_SAMPLES,
				FinalRenderOption.OptionType.BOOLEAN, 1.0f, 0.0f, 0.0f, null));
		optsList.add(new FinalRenderOption(true, GI_AQMC_INTERP_SAMPLES,
				FinalRenderOption.OptionType.INT, 100.0f, 1.0f, 500.0f, null));
		optsList.add(new FinalRenderOption(true, GI_DETAILS_ENABLE,
				FinalRenderOption.OptionType.BOOLEAN, 1.0f, 0.0f, 0.0f, null));
		optsList.add(new FinalRenderOption(true, GI_DETAILS_DISTANCE,
				FinalRenderOption.OptionType.FLOAT, 25.0f, 0.0f, Float.MAX_VALUE, null));
		optsList.add(new FinalRenderOption(true, GI_DETAILS_SAMPLES,
				FinalRenderOption.OptionType.INT, 32.0f, 1.0f, 8196.0f, null));
		optsList.add(new FinalRenderOption(true, GI_AQMC_USE_DECAY,
				FinalRenderOption.OptionType.BOOLEAN, 1.0f, 0.0f, 0.0f, null));
		optsList.add(new FinalRenderOption(true, GI_AQMC_DECAY_DIST,
				FinalRenderOption.OptionType.FLOAT, 360.0f, 0.0f, Float.MAX_VALUE, null));
		optsList.add(new FinalRenderOption(true, GI_AQMC_SEC_MODE,
				FinalRenderOption.OptionType.INT, 0.0f, 0.0f, 1.0f, null));
		optsList.add(new FinalRenderOption(true, GI_AQMC_NUM_SEC_RAYS,
				FinalRenderOption.OptionType.INT, 1.0f, 1.0f, Float.MAX_VALUE, null));
		optsList.add(new FinalRenderOption(true, GI_AQMC_LM_USE_PREPASS,
				FinalRenderOption.OptionType.BOOLEAN, 0.0f, 0.0f, 0.0f, null));
		optsList.add(new FinalRenderOption(true, GI_AQMC_LM_PREPASS_SAMPLES,
				FinalRenderOption.OptionType.INT, 0.0f, 0.0f, Float.MAX_VALUE, null));
		optsList.add(new FinalRenderOption(true, GI_AQMC_LM_METHOD,
				FinalRenderOption.OptionType.INT, 0.0f, 0.0f, 1.0f, null));
		optsList.add(new FinalRenderOption(true, GI_AQMC_LM_DENSITY,
				FinalRenderOption.OptionType.INT, 50.0f, 1.0f, Float.MAX_VALUE, null));
		// The lower bound of 0.00001 keeps the radius strictly positive.
		optsList.add(new FinalRenderOption(true, GI_AQMC_LM_RADIUS,
				FinalRenderOption.OptionType.FLOAT, 5.0f, 0.00001f, Float.MAX_VALUE, null));
		optsList.add(new FinalRenderOption(true, GI_AQMC_LM_RAYS,
				FinalRenderOption.OptionType.INT, 100f, 1.0f, Float.MAX_VALUE, null));

    	// Clearing first drops keys from any earlier call, such as material groups the client no
    	// longer reports. Where a key appears twice in the list, the later entry replaces the
    	// earlier one.
    	optionsMap.clear();
		for (int i = 0; i < optsList.size(); i++) {
			optionsMap.put(optsList.get(i).getName(), optsList.get(i));
		}
    }
    
    /**
     * Deletes two preset files, then writes the LOW, MEDIUM and HIGH preset files. For each, it
     * clears the property store, applies the factory preset to a fresh instance, copies the
     * MINIMAL subset and saves. allowOverwriteDefaults is true only for the duration of these
     * writes.
     */
    public static void initializePropertiesFiles() {
        //****************************** Delete Extra Presets Files ***********************************
    	FinalRenderPropertiesUtility.deletePresets(FinalRenderPropertiesUtility.PROPERTIES_FILENAME_AUTO); // (auto obsoleted)
    	FinalRenderPropertiesUtility.deletePresets(FinalRenderPropertiesUtility.PROPERTIES_FILENAME_SIMPLE); // (simple obsoleted)

        //****************************** Setup Properties Files ***********************************
        FinalRenderPropertiesUtility.allowOverwriteDefaults = true;
        // Clearing before each preset means a file holds only the keys of its own preset and none
        // left over from the one before.
        FinalRenderPropertiesUtility.clear();
        // A fresh instance for each preset, so every preset starts from the initOptions defaults
        // instead of the previous preset's values.
        FinalRenderOptions opts = new FinalRenderOptions();
        FinalRenderOptionsDialog.setFactoryPresetSettingsOption(null, opts, FinalRenderOptions.PresetFactorySettings.LOW, true); // update setting in 'opts'
        // Only the MINIMAL subset goes into a preset file. Keys it leaves out keep their
        // initOptions defaults when the file is loaded.
        opts.copySettingsToProperties(PresetFactorySettingsRestrictiveSave.MINIMAL);
        FinalRenderPropertiesUtility.savePropertyFile(FinalRenderPropertiesUtility.PROPERTIES_FILENAME_LOW);

        FinalRenderPropertiesUtility.clear();
        FinalRenderOptions opts1 = new FinalRenderOptions();
	    FinalRenderOptionsDialog.setFactoryPresetSettingsOption(null, opts1, FinalRenderOptions.PresetFactorySettings.MEDIUM, true); // update setting in 'opts1'
	    opts1.copySettingsToProperties(PresetFactorySettingsRestrictiveSave.MINIMAL);
        FinalRenderPropertiesUtility.savePropertyFile(FinalRenderPropertiesUtility.PROPERTIES_FILENAME_MEDIUM);

        FinalRenderPropertiesUtility.clear();
        FinalRenderOptions opts2 = new FinalRenderOptions();
        FinalRenderOptionsDialog.setFactoryPresetSettingsOption(null, opts2, FinalRenderOptions.PresetFactorySettings.HIGH, true); // update setting in 'opts2'
        opts2.copySettingsToProperties(PresetFactorySettingsRestrictiveSave.MINIMAL);
        FinalRenderPropertiesUtility.savePropertyFile(FinalRenderPropertiesUtility.PROPERTIES_FILENAME_HIGH);

        FinalRenderPropertiesUtility.clear();
        // Resets the flag that was set to true at the start, so it is raised only while the three
        // preset files are written.
        FinalRenderPropertiesUtility.allowOverwriteDefaults = false;
    }
    
    /**
     * Order matters. initOptions must fill the map before setOutputFilename reads
     * DO_UNIQUE_FILENAME and OUTPUT_FILE_PREFIX, and initPresetImages then replaces the four
     * image-file defaults. FinalRenderOptionsDialog.chooser and the render client must both be
     * available at this point.
     */
    public FinalRenderOptions() {
        initOptions();
        
        // set the output file info
        File dir = FinalRenderOptionsDialog.chooser.getCurrentDirectory();
        // getCurrentDirectory's result is used without a null check.
        this.outputFilePath = dir.getAbsolutePath();
        // Filenames are built by plain concatenation, so the path must end in a separator. A path
        // already ending in one, e.g. a drive root, gets no second separator.
        if (!outputFilePath.endsWith(File.separator)) {
            outputFilePath += File.separator;
        }
        // With the defaults (unique names on, prefix "result"), this checks the disk for the first
        // free numbered file name.
        setOutputFilename();
        initPresetImages();
    }
    
    /**
     * The only getter that tolerates a missing map or an unknown key; in either case it returns
     * defaultValue.
     */
    public boolean getBoolean(String optionName, boolean defaultValue) {
    	boolean rv = defaultValue;
    	if (optionsMap != null) {
    		FinalRenderOption opt = optionsMap.get(optionName);
    		if (opt != null) {
    			rv = opt.getBoolean();
    		}
    	}
    	return rv;
    }

    /**
     * No fallback. An unregistered key leaves opt null and throws NullPointerException.
     */
    public boolean getBoolean(String optionName) {
    	boolean rv = false;
		FinalRenderOption opt = optionsMap.get(optionName);
		rv = opt.getBoolean();
    	return rv;
    }

    /**
     * Same contract as the one-argument getBoolean: the key must already be registered.
     */
    public int getInt(String optionName) {
    	int rv = 0;
		FinalRenderOption opt = optionsMap.get(optionName);
		rv = opt.getInt();
    	return rv;
    }

    /**
     * The result comes straight from the option. Float options keep whatever value their setter
     * stored.
     */
    public float getFloat(String optionName) {
    	float rv = 0f;
		FinalRenderOption opt = optionsMap.get(optionName);
		rv = opt.getFloat();
    	return rv;
    }

    public float[] getColor(String optionName) {
    	float[] rv = null;
		FinalRenderOption opt = optionsMap.get(optionName);
		rv = opt.getColor();
    	return rv;
    }

    /**
     * Returns the option's string as stored, so case is kept exactly as it was first set.
     */
    public String getString(String optionName) {
    	String rv = null;
    	FinalRenderOption opt = optionsMap.get(optionName);
    	rv = opt.getString();
    	return rv;
    }

    /**
     * Returns true only when the stored value actually changed. A key whose option is not BOOLEAN
     * is left untouched and returns false.
     */
    public boolean set(String optionName, boolean newValue) {
    	boolean didChange = false;
    	FinalRenderOption opt = optionsMap.get(optionName);
    	if (opt.getType() == FinalRenderOption.OptionType.BOOLEAN) {
    		boolean currentValue = opt.getBoolean();
    		if (newValue != currentValue) {
    			opt.set(newValue);
    			didChange = true;
    		}
    	}
    	return didChange;
    }

    /**
     * INT options compare and store the value directly. FLOAT options are passed to the float
     * overload, so set(AO_DISTANCE, 64) returns false while the value is still the default 64.0.
     * BOOLEAN, STRING and COLOR options are ignored.
     */
    public boolean set(String optionName, int newValue) {
    	boolean didChange = false;
    	FinalRenderOption opt = optionsMap.get(optionName);
    	if (opt.getType() == FinalRenderOption.OptionType.INT) {
    		int currentValue = opt.getInt();
    		if (newValue != currentValue) {
    			opt.set(newValue);
    			didChange = true;
    		}
    	} else if (opt.getType() == FinalRenderOption.OptionType.FLOAT) {
    		didChange = set(optionName, (float) newValue);
    	}
    	return didChange;
    }

    /**
     * Dispatches on the option's type. BOOLEAN and INT options are routed to their own overloads,
     * and FLOAT options compare and store here. The two recursive paths end after one hop, because
     * each lands on the branch for its own type.
     */
    public boolean set(String optionName, float newValue) {
    	boolean didChange = false;
    	FinalRenderOption opt = optionsMap.get(optionName);
    	if (opt.getType() == FinalRenderOption.OptionType.BOOLEAN) {
    		// Any nonzero value counts as true, so 0.5f turns the option on and 0f turns it off.
    		didChange = set(optionName, newValue != 0f);
    	} else if (opt.getType() == FinalRenderOption.OptionType.INT) {
    		// The cast truncates toward zero: 2.9f stores 2 and -1.5f stores -1.
    		didChange = set(optionName, (int) newValue);
    	} else if (opt.getType() == FinalRenderOption.OptionType.FLOAT) {
    		float currentValue = opt.getFloat();
    		if (newValue != currentValue) {
    			opt.set(newValue);
    			didChange = true;
    		}
    	}
    	return didChange;
    }

    /**
     * A null value fails the instanceof test, so it changes nothing and returns false. The
     * comparison ignores case, so setting "Result" over "result" reports no change and does not
     * store the new spelling.
     */
    public boolean set(String optionName, String value) {
    	boolean didChange = false;
    	if (value instanceof String) {
    		FinalRenderOption opt = optionsMap.get(optionName);
    		if (opt.getType() == FinalRenderOption.OptionType.STRING) {
    			String currentValue = opt.getString();
    			if (! value.equalsIgnoreCase(currentValue)) {
    				opt.set(value);
    				didChange = true;
    			}
    		}
    	}
    	return didChange;
    }

    /**
     * A null array fails the instanceof test and is ignored. Only the first three components are
     * compared, so the value must have at least three entries, and a difference in any one of them
     * stores the whole array.
     */
    public boolean set(String optionName, float[] value) {
    	boolean didChange = false;
    	if (value instanceof float[]) {
    		FinalRenderOption opt = optionsMap.get(optionName);
    		if (opt.getType() == FinalRenderOption.OptionType.COLOR) {
    			float[] currentValue = opt.getColor();
    			if ((value[0] != currentValue[0]) ||
    					(value[1] != currentValue[1]) ||
    					(value[2] != currentValue[2])) {

    				opt.set(value);
    				didChange = true;
    			}
    		}
    	}
    	return didChange;
    }
    
    
    // Initializes the preset and user image files: to the client's preset path
    // when the client provides one, otherwise to the bundled sky image.
    public void initPresetImages () {
        // access client interface only if valid
    	if (IceRender.iceRenderClient != null) {
    		// The client's single preset path goes to both the preset and the user image options.
    		// Because set ignores null, a null path leaves all four at their SKY_IMAGE defaults.
    		if (IceRender.iceRenderClient.doSetPresetPath() == true) {
    			
    			// get the preset path from the client
    			String path = IceRender.iceRenderClient.getPresetPath();
    		
    			// set various image files -- for later use if the image TYPE is
    			// changed from the default
    			this.set(BACKGROUND_PRESET_IMAGE_FILE, path);
    			this.set(ENVIRONMENT_LIGHT_PRESET_IMAGE_FILE, path);
        		this.set(BACKGROUND_USER_IMAGE_FILE, path);
        		this.set(ENVIRONMENT_LIGHT_USER_IMAGE_FILE, path);
    		}
    		
    		// the client does not want to set image paths,
    		// so initialize everything with the default sky image
    		else {
    			this.set(BACKGROUND_PRESET_IMAGE_FILE, FinalRenderOptions.SKY_IMAGE);
    			this.set(ENVIRONMENT_LIGHT_PRESET_IMAGE_FILE, FinalRenderOptions.SKY_IMAGE);
    			this.set(BACKGROUND_USER_IMAGE_FILE, FinalRenderOptions.SKY_IMAGE);
    			this.set(ENVIRONMENT_LIGHT_USER_IMAGE_FILE, FinalRenderOptions.SKY_IMAGE);
    		}
    	}
    	
    	// iceRenderClient is not available, set path to default
		else {
			this.set(BACKGROUND_PRESET_IMAGE_FILE, FinalRenderOptions.SKY_IMAGE);
			this.set(ENVIRONMENT_LIGHT_PRESET_IMAGE_FILE, FinalRenderOptions.SKY_IMAGE);
			this.set(BACKGROUND_USER_IMAGE_FILE, FinalRenderOptions.SKY_IMAGE);
			this.set(ENVIRONMENT_LIGHT_USER_IMAGE_FILE, FinalRenderOptions.SKY_IMAGE);
		}
    }
    
    /**
     * Runs the full normal constructor first, including the disk check for an output name and the
     * client queries. It then copies every option through the typed set overloads, followed by the
     * plain fields, so the copy shares no arrays or Date with the source.
     */
    public FinalRenderOptions(FinalRenderOptions sourceOptions) {
        this();

        // copy all the options from the passed in options object
        
        presetSettings = sourceOptions.presetSettings;
        
    	// set looks each name up in this instance's map, so every key in the source must also have
    	// been registered here; otherwise the lookup yields null and throws NullPointerException.
    	Collection<FinalRenderOption> c = sourceOptions.optionsMap.values();
    	for (FinalRenderOption opt : c) {
    		if (opt.getType() == FinalRenderOption.OptionType.BOOLEAN) {
    			this.set(opt.getName(), opt.getBoolean());
    		} else if (opt.getType() == FinalRenderOption.OptionType.INT) {
    			this.set(opt.getName(), opt.getInt());
    		} else if (opt.getType() == FinalRenderOption.OptionType.FLOAT) {
    			this.set(opt.getName(), opt.getFloat());
    		} else if (opt.getType() == FinalRenderOption.OptionType.COLOR) {
    			this.set(opt.getName(), opt.getColor());
    		} else if (opt.getType() == FinalRenderOption.OptionType.STRING) {
    			// String copies go through the case-insensitive comparison in set, so a value that
    			// differs from this instance's value only in case is not copied.
    			this.set(opt.getName(), opt.getString());
    		}
    	}
        
        bakeNum = sourceOptions.bakeNum;
        // Replaces the path and name that this() just computed, so the copy reuses the source's
        // output name without checking the disk again.
        outputFilePath = sourceOptions.outputFilePath;
        outputFilename = sourceOptions.outputFilename;
        useBackupRes = sourceOptions.useBackupRes;
        backupWidth = sourceOptions.backupWidth;
        backupHeight = sourceOptions.backupHeight;
        aboveObjectsSpacingFactor = sourceOptions.aboveObjectsSpacingFactor;
        aboveCameraSpacingFactor = sourceOptions.aboveCameraSpacingFactor;
        enableSkyLight = sourceOptions.enableSkyLight;
        enableSunLight = sourceOptions.enableSunLight;
        enableAO = sourceOptions.enableAO;

        physicalSunSky = sourceOptions.physicalSunSky;
        useSkyImage = sourceOptions.useSkyImage;
        skyImageFile = sourceOptions.skyImageFile;
        // Copied component by component into this instance's own array instead of sharing the
        // source's array.
        skyColor[0] = sourceOptions.skyColor[0];
        skyColor[1] = sourceOptions.skyColor[1];
        skyColor[2] = sourceOptions.skyColor[2];
        if (sourceOptions.sunDateTime != null) {
            sunDateTime = (Date) sourceOptions.sunDateTime.clone();
        }
        sunLongitude = sourceOptions.sunLongitude;
        sunLatitude = sourceOptions.sunLatitude;
        // The String reference is shared, which is harmless because Strings are immutable.
        sunLocation = sourceOptions.sunLocation;
        sunDirection[0] = sourceOptions.sunDirection[0];
        sunDirection[1] = sourceOptions.sunDirection[1];
        sunDirection[2] = sourceOptions.sunDirection[2];
        sunDirectionChoice = sourceOptions.sunDirectionChoice;
    }
    
    /**
     * With unique names on, tries the shared counter, formatted to six digits, until it finds a
     * name with no existing file. The counter is not advanced on success, so repeated calls return
     * the same name until that file exists. With unique names off, it uses the prefix alone.
     */
    public void setOutputFilename() {
        if (this.getBoolean(DO_UNIQUE_FILENAME)) {
            // attempt to generate a unique filename
            while (true) {
                // %06d pads with zeros: 42 becomes "000042". Values above 999999 simply print with
                // more digits.
                String nums = (String.format("%06d", uniqueFileNumber));
                outputFilename = outputFilePath + this.getString(OUTPUT_FILE_PREFIX) + nums + ".jpg";
                File f = new File(outputFilename);
                // if the file does not already exist, then we are all set
                if (!(f.exists())) {
                    return;
                }
                uniqueFileNumber++;
            }
        } else {
            // With the default prefix this gives outputFilePath plus "result.jpg", whether or not
            // that file already exists.
            outputFilename = outputFilePath + this.getString(OUTPUT_FILE_PREFIX) +  ".jpg";
        }
    }

    /**
     * Writes one option as its string form together with the option's range comment. The key must
     * be registered. doStringList is consulted only for INT choice options.
     */
    public void setProperty(String optionName, String comment, boolean doStringList) {
    	FinalRenderOption opt = optionsMap.get(optionName);
    	if (opt.getType() == FinalRenderOption.OptionType.BOOLEAN) {
    		FinalRenderPropertiesUtility.setProperty(optionName, opt.getBoolean() + "", comment, opt.getRangeComment());
    	} else if (opt.getType() == FinalRenderOption.OptionType.INT) {
        	// A choice option with doStringList true is written as its label from getStringByInt.
        	// Otherwise the bare index is written, and getProperty accepts either form when
        	// reading.
        	if ((opt.isList() == true) && (doStringList == true)) {
        		// basic conversion back to string from int index into list
        		FinalRenderPropertiesUtility.setProperty(optionName, opt.getStringByInt()  + "", comment, opt.getRangeComment());
        	} else { 
        		FinalRenderPropertiesUtility.setProperty(optionName, opt.getInt() + "", comment, opt.getRangeComment());
        	}
    	} else if (opt.getType() == FinalRenderOption.OptionType.FLOAT) {
    		// FLOAT options ignore doStringList and are written with Java's float-to-string form,
    		// so 0.065f becomes "0.065".
    		FinalRenderPropertiesUtility.setProperty(optionName, opt.getFloat() + "", comment, opt.getRangeComment());
    	} else if (opt.getType() == FinalRenderOption.OptionType.COLOR) {
    		float[] color = opt.getColor();
    		// Colors are written as three comma-separated floats, such as "0.7,0.7,0.7", the form
    		// that getColorProperty splits back apart.
    		FinalRenderPropertiesUtility.setProperty(optionName, color[0] + "," + color[1] + "," + color[2], comment, opt.getRangeComment());
    	} else if (opt.getType() == FinalRenderOption.OptionType.STRING) {
    		FinalRenderPropertiesUtility.setProperty(optionName, opt.getString(), comment, opt.getRangeComment());
    	}
    }

	/**
	 * Names the subsets that copySettingsToProperties can write: MINIMAL for the preset files,
	 * MAXIMUM for nearly everything, and RESTRICTIVE_LIGHTING for the main enable switches plus
	 * anti-aliasing.
	 */
	public enum PresetFactorySettingsRestrictiveSave
	{
		MINIMAL,
		MAXIMUM,
		RESTRICTIVE_LIGHTING
	};
    /**
     * Writes the keys of the chosen subset into the property store. A heading comment goes with
     * the first key of each group and null with the rest. A null subset throws
     * NullPointerException at the switch, as any switch on a null enum does.
     */
    public void copySettingsToProperties(PresetFactorySettingsRestrictiveSave subset) {
    	switch (subset) {
    	  // Covers the GI basics and AQMC sampling, the enable switches, array shadows,
    	  // anti-aliasing and texture blur. Keys left out keep their defaults when the properties
    	  // are read back.
    	  case MINIMAL:  
  			// Save only the basic set of values to override the defaults with:
  			// "Global Illumination" panel
  			setProperty(GI_ENABLE, "Global Illumination", false);
  			setProperty(GI_QUALITY, null, false);
  			setProperty(GI_AQMC_MIN_RATE, "Global Illumination - AQMC", false);
  			setProperty(GI_AQMC_MAX_RATE, null, false);
  			setProperty(GI_AQMC_MIN_RAYS, null, false);
  			setProperty(GI_AQMC_MAX_RAYS, null, false);
  			setProperty(GI_AQMC_NOISE_ERROR, null, false);
  			setProperty(GI_AQMC_INTERP_SAMPLES, null, false);
  			setProperty(GI_DETAILS_ENABLE, null, false);
  			setProperty(GI_DETAILS_DISTANCE, null, false);
  			setProperty(GI_DETAILS_SAMPLES, null, false);
  			setProperty(GI_AQMC_USE_DECAY, null, false);
  			setProperty(GI_AQMC_DECAY_DIST, null, false);

  			// "Tone Mapping" panel
  			setProperty(ENABLE_TONE_MAPPING, "Tone Mapping", false);

  	    	// "Other" panel
  	    	setProperty(MATERIALS_ENABLE, "Materials", false);

  	    	// "Ambient Occlusion" panel
  	    	setProperty(AO_ENABLE, "Ambient Occlusion", false);

  			// "Other" panel (but also affects AO)
  			setProperty(ENABLE_AUTO_LIGHTING, "Auto lighting", false);
  			
  			// "Lighting" panel
        	setProperty(ARRAY_SHADOW_TYPE, "Automatic Array of Lights - Shadows", true);
        	setProperty(ARRAY_SHADOW_QUALITY, null, true);

  	    	// "Image Quality: Anti-Aliasing" panel
  			setProperty(AA_ENABLE, "Image Quality: Anti-Aliasing", false);
  			setProperty(AA_MINRATE, null, false);
  			setProperty(AA_MAXRATE, null, false);
  			setProperty(AA_THRESH, null, false);
  			
  			// "Image Quality: Texture Filtering" panel
  			setProperty(PIXEL_TEXTURE_FILTER_BLUR, "Image Quality: Texture Filtering", false);
  			// others from this panel are left at default always.
    		break;

    	  // Covers most options. It leaves out the material-group, bake, smoothing, glass,
    	  // instance, debug, depth-of-field and AO detail keys.
    	  case MAXIMUM:  
      			// "Global Illumination" panel
      			setProperty(GI_ENABLE, "Global Illumination", false);
      			setProperty(GI_QUALITY, null, false);
      			setProperty(GI_BOUNCES, null, false);
      			setProperty(GI_SATURATION, null, false);
      			setProperty(GI_MULTIPLIER, null, false);
      			setProperty(GI_COLOR_BLEEDING, null, false);
      			setProperty(GI_AQMC_MIN_RATE, "Global Illumination - AQMC", false);
      			setProperty(GI_AQMC_MAX_RATE, null, false);
      			setProperty(GI_AQMC_MIN_RAYS, null, false);
      			setProperty(GI_AQMC_MAX_RAYS, null, false);
      			setProperty(GI_AQMC_NOISE_ERROR, null, false);
      			setProperty(GI_AQMC_JITTER, null, false);
      			setProperty(GI_AQMC_SHARE_SAMPLES, null, false);
      			setProperty(GI_AQMC_INTERP_SAMPLES, null, false);
      			setProperty(GI_DETAILS_ENABLE, null, false);
      			setProperty(GI_DETAILS_DISTANCE, null, false);
      			setProperty(GI_DETAILS_SAMPLES, null, false);
      			setProperty(GI_AQMC_USE_DECAY, null, false);
      			setProperty(GI_AQMC_DECAY_DIST, null, false);
      			setProperty(GI_AQMC_SEC_MODE, null, false);
      			setProperty(GI_AQMC_NUM_SEC_RAYS, null, false);
      			setProperty(GI_AQMC_LM_USE_PREPASS, null, false);
      			setProperty(GI_AQMC_LM_PREPASS_SAMPLES, null, false);
      			setProperty(GI_AQMC_LM_METHOD, null, false);
      			setProperty(GI_AQMC_LM_DENSITY, null, false);
      			setProperty(GI_AQMC_LM_RADIUS, null, false);
      			setProperty(GI_AQMC_LM_RAYS, null, false);

      	    	// "Ambient Occlusion" panel
      	    	setProperty(AO_ENABLE, "Ambient Occlusion", false);

      	    	// "Other" panel (but also affects AO)
      			setProperty(ENABLE_AUTO_LIGHTING, "Auto lighting", false);

      			// "Global Illumination - Caustics" panel
      			setProperty(ENABLE_CAUSTICS, "Global Illumination - Caustics", false);
      			setProperty(CAUSTICS_ACCURACY, null, false);
      			setProperty(CAUSTICS_USE_MAX_RADIUS, null, false);
      			setProperty(CAUSTICS_MAX_RADIUS, null, false);

      	    	// "Other" panel
      	    	setProperty(MATERIALS_ENABLE, "Materials", false);
      	    	
      	    	setProperty(NUM_PROCESSORS_CHOICE, "Workload", false);
      	    	setProperty(NUM_PROCESSORS, null, false);
      	    	setProperty(LOW_PRIORITY_RENDERING, null, false);
      	    	
      	    	// "Tone Mapping" panel
      	    	setProperty(ENABLE_TONE_MAPPING, "Tone Mapping", false);
      	    	setProperty(AFFECTS_BACKGROUND, null, false);
        		setProperty(TONE_METHOD, null, false);
        		setProperty(TONE_BRIGHTNESS, null, false);
        		setProperty(TONE_DARKNESS, null, false);

    	    	// "Output" panel
    	    	setProperty(DO_OUTPUT_FILE, "Output file", false);
    	    	setProperty(OUTPUT_FILE_PREFIX, null, false);
    	    	setProperty(DO_UNIQUE_FILENAME, null, false);
    			// The resolution choice and KEEP_UNIT are written as labels, while width, height
    			// and DPI are written as numbers.
    			setProperty(WINDOW_RES_CHOICE, "Output Resolution", true);
    			setProperty(WINDOW_WIDTH, null, false);
    			setProperty(WINDOW_HEIGHT, null, false);
    			setProperty(DPI, null, false);
    			setProperty(KEEP_UNIT, null, true);
    			setProperty(AUTO_UPDATE_WINDOW, null, false);
        		
        		// "Lighting" panel
        		setProperty(FLOOR_REFLECTIVITY, "Floor", false);
            	setProperty(LIGHT_BRIGHTNESS, "All Lights", false);
            	setProperty(LIGHT_AMBIENT, "Ambient", false);
            	setProperty(ENABLE_ARRAY_OF_LIGHTS, "Automatic Array of Lights", false);
            	setProperty(ARRAY_BRIGHTNESS, null, false);
            	setProperty(ARRAY_PLACEMENT_CHOICE, null, true);
            	setProperty(OVERRIDE_ABOVE_OBJECTS_HEIGHT, null, false);
            	setProperty(ABOVE_OBJECTS_HEIGHT, null, false);
            	setProperty(ABOVE_CAMERA_HEIGHT, null, false);
            	// LIGHTGRID_SPACE_BETWEEN is a FLOAT option, so the true flag has no effect and a
            	// plain number is written.
            	setProperty(LIGHTGRID_SPACE_BETWEEN, null, true);
            	setProperty(LIGHTGRID_OFFSETX, null, false);
            	setProperty(LIGHTGRID_OFFSETY, null, false);
            	setProperty(ARRAY_COLOR, null, false);
    	    	// These two are written as indices, so the default _13 is saved as 2 and _9 as 1.
    	    	setProperty(ARRAY_NUMBER_ABOVE_CAMERA, null, false);
    	    	setProperty(ARRAY_NUMBER_ABOVE_OBJECTS, null, false);
    	    	setProperty(ARRAY_ENABLE_LIMIT_NUMBER_OF_LIGHTS, null, false);
    	    	setProperty(ARRAY_LIMIT_NUMBER_OF_LIGHTS, null, false);
    	    	setProperty(ARRAY_SHADOW_TYPE, "Automatic Array of Lights - Shadows", true);
    	    	setProperty(ARRAY_SHADOW_QUALITY, null, true);
    	    	setProperty(ARRAY_SHADOW_SOFTNESS, null, false);
    	    	setProperty(SHADOW_QUALITY_OVERRIDE, "User Lights - Override Shadow Qualities", false);
    	    	setProperty(SHADOW_QUALITY_SHMAP_LOW, null, false);
    	    	setProperty(SHADOW_QUALITY_SHMAP_MEDIUM, null, false);
    	    	setProperty(SHADOW_QUALITY_SHMAP_HIGH, null, false);
    	    	setProperty(SHADOW_QUALITY_AREA_SAMPLES_LOW, null, false);
    	    	setProperty(SHADOW_QUALITY_AREA_SAMPLES_MEDIUM, null, false);
    	    	setProperty(SHADOW_QUALITY_AREA_SAMPLES_HIGH, null, false);
    	    	setProperty(AREA_OBJECT_SHADOW_QUALITY_OVERRIDE, "Area Object Lights - Override Samples & Shadow Qualities", false);
    	    	setProperty(AREA_OBJECT_SHADOW_QUALITY_LOW, null, false);
    	    	setProperty(AREA_OBJECT_SHADOW_QUALITY_MEDIUM, null, false);
    	    	setProperty(AREA_OBJECT_SHADOW_QUALITY_HIGH, null, false);

        		setProperty(LIGHT_PHOTONS_OVERRIDE, "All Lights - Override GI Photons", false);
        		setProperty(LIGHT_PHOTONS_NUMBER, null, false);

        		// "Environment" panel
    	    	setProperty(BACKGROUND_SOURCE, "Background", true);
    	    	setProperty(BACKGROUND_COLOR, null, false);
    	    	setProperty(BACKGROUND_USER_IMAGE_FILE, null, false);
    	    	setProperty(BACKGROUND_PRESET_IMAGE_FILE, null, false);
    	    	setProperty(BACKGROUND_MAP_PROJ_TYPE, null, true);
    	    	setProperty(ENABLE_ENVIRONMENT_LIGHT, "Environment Light", false);
    	    	setProperty(ENVIRONMENT_LIGHT_BRIGHTNESS, null, false);
    	    	setProperty(ENVIRONMENT_LIGHT_SOURCE_CHOICE, null, true);
    	    	setProperty(ENVIRONMENT_LIGHT_COLOR, null, false);
    	    	setProperty(ENVIRONMENT_LIGHT_USER_IMAGE_FILE, null, false);
    	    	setProperty(ENVIRONMENT_LIGHT_PRESET_IMAGE_FILE, null, false);
    	    	setProperty(ENVIRONMENT_LIGHT_MAP_PROJ_TYPE, null, true);
        		
    	    	// "Image Quality: Anti-Aliasing" panel
    			setProperty(AA_ENABLE, "Image Quality: Anti-Aliasing", false);
    			setProperty(AA_MINRATE, null, false);
    			setProperty(AA_MAXRATE, null, false);
    			setProperty(AA_THRESH, null, false);
    			
    			// "Image Quality: Texture Filtering" panel
    			setProperty(PIXEL_TEXTURE_FILTER_BLUR, "Image Quality: Texture Filtering", false);
    			setProperty(PIXEL_TEXTURE_FILTER_SIZE, null, false);
    			setProperty(PIXEL_TEXTURE_FILTER_TYPE, null, true);
    			break;

    	  // Writes the GI, tone, materials, AO, auto-light, light-array and environment-light
    	  // switches plus anti-aliasing and texture blur, and no other lighting detail.
    	  case RESTRICTIVE_LIGHTING:  
	    	    // "Global Illumination" panel
    	    	setProperty(GI_ENABLE, "Global Illumination", false);
	
      			// "Tone Mapping" panel
      			setProperty(ENABLE_TONE_MAPPING, "Tone Mapping", false);
      	
      	    	// "Other" panel
      	    	setProperty(MATERIALS_ENABLE, "Materials", false);
      	
      	    	// "Ambient Occlusion" panel
      	    	setProperty(AO_ENABLE, "Ambient Occlusion", false);
      	
      			// "Other" panel (but also affects AO)
      			setProperty(ENABLE_AUTO_LIGHTING, "Auto lighting", false);
      			
		    	// "Lighting" panel
	        	setProperty(ENABLE_ARRAY_OF_LIGHTS, "Automatic Array of Lights", false);
	    	
		    	// "Environment" panel
		    	setProperty(ENABLE_ENVIRONMENT_LIGHT, "Environment Light", false);
		       	
	    	    // "Image Quality: Anti-Aliasing" panel
	    		setProperty(AA_ENABLE, "Image Quality: Anti-Aliasing", false);
	    		setProperty(AA_MINRATE, null, false);
	    		setProperty(AA_MAXRATE, null, false);
	    		setProperty(AA_THRESH, null, false);
	    			
		    	// "Image Quality: Texture Filtering" panel
		    	setProperty(PIXEL_TEXTURE_FILTER_BLUR, "Image Quality: Texture Filtering", false);
    			break;

    	  default:
    		  // Not valid
    		  break;

		}
    }
    
    /**
     * A missing property returns defaultValue. A present value is true only for "true" in any
     * letter case, so "yes" or "1" gives false.
     */
    public boolean getBooleanProperty(String propName, boolean defaultValue) {
    	boolean rv = defaultValue;
    	String val = FinalRenderPropertiesUtility.getPropertyValue(propName);
    	if (val != null) {
    		rv = Boolean.parseBoolean(val);
    	}
    	return rv;
    }

    /**
     * A missing property returns defaultValue. A present value, even an empty one, is returned as
     * it is.
     */
    public String getStringProperty(String propName, String defaultValue) {
    	String rv = defaultValue;
    	String val = FinalRenderPropertiesUtility.getPropertyValue(propName);
    	if (val != null) {
    		rv = val;
    	}
    	return rv;
    }

    /**
     * An inner class, so it can only be created from an instance, which getIntProperty is. A
     * non-null stringValue marks text that did not parse as an integer.
     */
    public class ResultStringInt
    {
    	public String stringValue = null;
    	public int intValue = 0;
    }
    /**
     * "2" sets intValue to 2 and leaves stringValue null. "Shadow Maps (Fast)" fails to parse, so
     * it is kept in stringValue while intValue stays at defaultValue. A missing property returns
     * only the default.
     */
    public ResultStringInt getIntProperty(String propName, int defaultValue) {
    	ResultStringInt r = new ResultStringInt();
    	r.intValue = defaultValue;
    	r.stringValue = null;
    	String val = FinalRenderPropertiesUtility.getPropertyValue(propName);
    	if (val != null) {
    		try 
    		{
            	r.intValue = Integer.parseInt(val);
            } 
    		catch ( NumberFormatException  nfe ) 
    		{ 
            	r.stringValue = val;
            }
    	}
    	return r;
    }

    /**
     * Fills the caller's array in place, and only when the value splits into exactly three parts.
     * "1,0.5" leaves the array unchanged. A part that is not a number throws
     * NumberFormatException, and a failure on a later part leaves the earlier components already
     * overwritten.
     */
    public void getColorProperty(String propName, float[] colorValue) {
    	String val = FinalRenderPropertiesUtility.getPropertyValue(propName);
    	if (val != null) {
    		String[] comps = val.split(",");
    		if (comps.length == 3) {
    			colorValue[0] = Float.parseFloat(comps[0]);
    			colorValue[1] = Float.parseFloat(comps[1]);
    			colorValue[2] = Float.parseFloat(comps[2]);
    		}
        }
    }

    /**
     * A missing property returns defaultValue. A value that is not a number throws
     * NumberFormatException, which is not caught here.
     */
    public float getFloatProperty(String propName, float defaultValue) {
    	float rv = defaultValue;
    	String val = FinalRenderPropertiesUtility.getPropertyValue(propName);
    	if (val != null) {
    		rv = Float.parseFloat(val);
    	}
    	return rv;
    }

    /**
     * Returns the index of the first label that matches while ignoring case, so "hd 1280x720"
     * against resStrings gives 2. No match, or a missing property, returns defaultValue.
     */
    public int getIntFromStringProperty(String propName, int defaultValue, String[] values) {
    	int rv = defaultValue;
    	String val = FinalRenderPropertiesUtility.getPropertyValue(propName);
    	if (val != null) {
    		for (int i = 0; i < values.length; i++) {
    			if (val.equalsIgnoreCase(values[i])) {
    				rv = i;
    				break;
    			}
    		}
    	}
    	return rv;
    }

    /**
     * Unlike most accessors, this one ignores unknown keys. Each type is read with the option's
     * current value as the fallback, so a missing property leaves the option unchanged.
     */
    public void getProperty(String optionName) {
    	FinalRenderOption opt = optionsMap.get(optionName);
    	if (opt != null) {
    		if (opt.getType() == FinalRenderOption.OptionType.BOOLEAN) {
    			opt.set(getBooleanProperty(optionName, opt.getBoolean()));
    		}
    		else if (opt.getType() == FinalRenderOption.OptionType.INT) 
    		{ 
    			ResultStringInt r = getIntProperty(optionName, opt.getInt());  // it could be an integer
    			// A non-numeric value such as a list label goes to setIntByString to be resolved.
    			// A numeric value such as "1" is stored as an index directly.
    			if (r.stringValue != null)
            	{
            		// basic conversion forward to int index into list
    				opt.setIntByString(r.stringValue);
            	}
            	else
            	{
            		// integer value
            		opt.set(r.intValue);
            	}
    		} 
    		else if (opt.getType() == FinalRenderOption.OptionType.STRING) 
    		{
    			opt.set(getStringProperty(optionName, opt.getString()));
    		} 
    		else if (opt.getType() == FinalRenderOption.OptionType.COLOR) 
    		{
    			// getColorProperty overwrites this array only when the value has three parts.
    			// Otherwise the same components are set back unchanged.
    			float[] color = opt.getColor();
    			getColorProperty(optionName, color);
    			opt.set(color);
    		} 
    		else if (opt.getType() == FinalRenderOption.OptionType.FLOAT) 
    		{
    			opt.set(getFloatProperty(optionName, opt.getFloat()));
    		} 
    		if (opt.getType() == FinalRenderOption.OptionType.BOOLEAN) {
    			// boolean options are read a second time
    			opt.set(getBooleanProperty(optionName, opt.getBoolean()));
    		}
    	}
    }
    
    /**
     * Visits every registered key, including the material-group keys and keys that no subset
     * writes. Those keep their current values when the property store has no entry for them.
     */
    public void copyPropertiesToSettings() {
    	Collection<FinalRenderOption> c = optionsMap.values();
    	for (FinalRenderOption opt : c) {
    		getProperty(opt.getName());
    	}
    }

    /**
     * Piecewise linear around DOF_APERTURE_DEFAULT_START and the inverse of
     * shallowDeepFactorToAperture. With the current constants each branch's scale factors cancel:
     * 0.1 becomes (0.1/0.25)*0.25 = 0.1, and 0.5 becomes (0.25/0.75)*0.75+0.25 = 0.5, apart from
     * float rounding.
     */
    public static float apertureToShallowDeepFactor(float aperture) {
    	float factor;
    	if (aperture <= DOF_APERTURE_DEFAULT_START) {
    		factor = ((aperture-DOF_APERTURE_MIN)/DOF_APERTURE_DEFAULT_START)*DOF_APERTURE_DEFAULT_START;
    	} else {
    		factor = ((aperture-DOF_APERTURE_DEFAULT_START)/ (DOF_APERTURE_MAX - DOF_APERTURE_DEFAULT_START)) * 
    				(DOF_APERTURE_MAX - DOF_APERTURE_DEFAULT_START) + DOF_APERTURE_DEFAULT_START;
    	}
    	return factor;
    }
    
    /**
     * Reverses apertureToShallowDeepFactor branch by branch. The low branch adds DOF_APERTURE_MIN
     * back, and the high branch rescales from the breakpoint, so 0.5 maps back to 0.5 with the
     * current constants.
     */
    public static float shallowDeepFactorToAperture(float shallowDeep) {
    	float aperture;
    	if (shallowDeep <= DOF_APERTURE_DEFAULT_START) {
    		aperture = (shallowDeep / DOF_APERTURE_DEFAULT_START) * DOF_APERTURE_DEFAULT_START + 
    				DOF_APERTURE_MIN;
    	} else {
    		aperture = ((shallowDeep - DOF_APERTURE_DEFAULT_START) / (DOF_APERTURE_MAX-DOF_APERTURE_DEFAULT_START)) * 
    				(DOF_APERTURE_MAX-DOF_APERTURE_DEFAULT_START) + DOF_APERTURE_DEFAULT_START;
    	}
    	return aperture;
    }
}
