package net.dalmedex.finalrender;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.util.EventListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;

import net.dalmedex.IceRender;

public class FinalRenderOptionsDialog extends JDialog implements EventListener, ActionListener, ChangeListener,
		PropertyChangeListener, ItemListener, DocumentListener, ListCellRenderer {

	private JPanel appearancePanel, backgroundPanel, cameraPanel, fxFinishesPanel, lightingPanel;
	private JTabbedPane mainTabs, tabsOfCommonSettings;
	private JPanel GIQualityPanel, buttonPanel, presetsPanel, dofPanel;
	private JButton saveSettingsButton, restoreDefaultsButton, okButton, cancelButton, okRenderButton;
	private JPanel floorPanel, environmentPanel, environmentInnerPanel, aoPanel, aoInnerPanel, arrayPanel,
			arrayInnerPanel, toneInnerPanel;

	private JComboBox presetsList;
	


	private int settingsWidth = 330;
	private int settingsHeight = 750;
	private String[] presetNames = IceRender.getPresetNames();
	private Integer[] presetIndices = null;

	/**
	 * Set by Apply & Render and cleared by OK and Cancel. It carries a lighting change across the
	 * point where initialOptions is replaced.
	 */
	boolean  requiresLightingRefreshCached=false;
	
	
	
	/**
	 * Baseline that edits are compared against and that Cancel restores. It is replaced on each
	 * Apply & Render.
	 */
	private FinalRenderOptions initialOptions;
	public FinalRenderOptions currentOptions;
	private FinalRenderOptions.Styles3DEnum current3DStyle;
	private FinalRenderOptions.RenderStylesEnum currentRenderStyle;
	
	private RenderSettingsContext settingsContext = RenderSettingsContext.ONLY_RENDER_STYLES;

	private static NumberFormat threeDigits;
	private static NumberFormat twoDigits;
	private static NumberFormat oneDigit;
	private static NumberFormat zeroDigits;
	private static NumberFormat percentDigits;
	
	public enum RenderSettingsContext{
    	
    	
    	ONLY_3D_STYLES, ONLY_RENDER_STYLES
    	
    }

    
    
    /**
     * Rebuilds the common tabs only when their number differs from what the context and style
     * expect. Only the count is compared, not which tabs are present.
     */
    private void rebuildCommonTabs()
    {
    	boolean rebuild = false;
    	int count = this.tabsOfCommonSettings.getTabCount();
    	//depending on initial settings:
    	if(count==0)
    		rebuild=true;
    	else if(this.settingsContext == RenderSettingsContext.ONLY_3D_STYLES &&
    			this.current3DStyle==FinalRenderOptions.Styles3DEnum.CLASSIC)
    	{
    		//the number should be 1
    		if(count!=1)
        		rebuild=true;
    	}
    	else if(this.settingsContext == RenderSettingsContext.ONLY_3D_STYLES &&
    			this.current3DStyle==FinalRenderOptions.Styles3DEnum.REVEAL)
    	{
    		//the number should be 3 (FX FInishes, Lighting, and Camera)
    		if(count!=3)
        		rebuild=true;
    	}
    	else if(this.settingsContext == RenderSettingsContext.ONLY_RENDER_STYLES &&
    			this.currentRenderStyle==FinalRenderOptions.RenderStylesEnum.AUTO)
    	{
    		//the number should be 2 (FX FInishes and  Camera)
    		if(count!=2)
        		rebuild=true;
    	}
    	else if(this.settingsContext == RenderSettingsContext.ONLY_RENDER_STYLES &&
    			this.currentRenderStyle==FinalRenderOptions.RenderStylesEnum.PHOTO)
    	{
    		//the number should be 3 (FX FInishes, lighting and Camera)
    		if(count!=3)
        		rebuild=true;
    	}
    	if(rebuild)
    	{	


    		if(count!=0)
    	    {
    			// Removing index 0 until empty clears every tab whatever the current count.
    			while(tabsOfCommonSettings.getTabCount()>0)
    			{
    				tabsOfCommonSettings.removeTabAt(0);
    			}    	    	
    	    }
    		
    		// && binds tighter than ||, so FX Finishes is added for every render style, but for 3D
    		// styles only with REVEAL.
    		if(this.settingsContext == RenderSettingsContext.ONLY_RENDER_STYLES ||
        			this.settingsContext == RenderSettingsContext.ONLY_3D_STYLES &&
        			this.current3DStyle==FinalRenderOptions.Styles3DEnum.REVEAL)
    		tabsOfCommonSettings.addTab("FX Finishes", fxFinishesPanel); 
    		// Lighting only for the PHOTO render style or the REVEAL 3D style. Camera is always
    		// added last. The totals (CLASSIC 1, AUTO 2, PHOTO 3, REVEAL 3) must stay in step with
    		// the counts checked above.
    		if(this.settingsContext == RenderSettingsContext.ONLY_RENDER_STYLES &&
        			this.currentRenderStyle==FinalRenderOptions.RenderStylesEnum.PHOTO  ||
        			this.settingsContext == RenderSettingsContext.ONLY_3D_STYLES &&
        			this.current3DStyle==FinalRenderOptions.Styles3DEnum.REVEAL)
     tabsOfCommonSettings.addTab("Lighting", lightingPanel);
    		tabsOfCommonSettings.addTab("Camera", cameraPanel);		
    		
    		
    	}
    }
    
    public void restoreDefaults() {
		currentOptions = new FinalRenderOptions();

		updateUIItems();

	}

	public void saveSettings() {

		new SaveSettingsDialog(this, currentOptions);
		
	}

	public void applyOptions() {

		// Computed before initialOptions is overwritten below, because after that current and
		// initial match and requires3DLightingRefresh would report no change. The flag keeps an
		// applied lighting change until OK or Cancel refreshes the 3D lighting.
		this.requiresLightingRefreshCached=requires3DLightingRefresh();
		
				
		
		// initialOptions becomes a separate copy of the edited options. That copy is what gets
		// rendered and is the state Cancel returns to.
		initialOptions = new FinalRenderOptions(currentOptions);
		IceRender.setOptionsToRenderWith(initialOptions);
		
		updateUIItems();
		
		System.out.println("Apply And Render : Photo");
	IceRender.executeFinalRenderThread(false, -1,-1,FinalRenderOptions.RenderStylesEnum.PHOTO);

	}
	
	

	public void okOptions() {

		

		IceRender.setOptionsToRenderWith(new FinalRenderOptions(currentOptions));

		IceRender.iceRenderClient
				.updateMenuItems(IceRender.getOptionsToRenderWith());
		
		// Must run before the flag is cleared below, because refreshLighting3D reads
		// requiresLightingRefreshCached.
		refreshLighting3D();
		exitForm(null);
		this.requiresLightingRefreshCached=false;

	}

	public void cancelOptions() {
		// Edits go back to the last applied state, not to the options the dialog opened with, once
		// Apply & Render has been used.
		currentOptions = new FinalRenderOptions(initialOptions);
		
		refreshLighting3D();
		
		// The options to render with are left untouched by cancel, so the menu shows the last
		// applied or OK'd state.
		IceRender.iceRenderClient
		.updateMenuItems(IceRender.getOptionsToRenderWith());
		
		 exitForm(null);
		 this.requiresLightingRefreshCached=false;

	}
	
	private void refreshLighting3D()
	{
		// The cached flag covers changes already applied by Apply & Render, which no longer show
		// as a difference between current and initial.
		if(requiresLightingRefreshCached || requires3DLightingRefresh())
		IceRender.iceRenderClient.refreshLighting();
	}
	
	
	/**
	 * Lists every option whose change needs a 3D lighting refresh. A new option affecting lighting
	 * has to be added here or OK and Cancel will skip the refresh.
	 */
	private boolean requires3DLightingRefresh()
	{
		boolean result = false;
		
	     if( booleanOptionChanged("enableArrayOfLights")|| //lighting, array of lights
	   	      
	   	     floatOptionChanged("lightGridSpacing") || //spacing
	   	     floatOptionChanged("aboveCameraHeight")||//height
	   	     floatOptionChanged("arrayBrightness") || //brightness
	   	     colorOptionChanged("arrayColor") || //color
	   	     intOptionChanged("arrayShadowType") || //shadow type
	   	     floatOptionChanged("lightGridOffsetX")|| //offset for spacing in X
	   	     floatOptionChanged("lightGridOffsetY")|| //offset for spacing in Y
	   	    
    	     booleanOptionChanged("materialsEnable")||
	   	     floatOptionChanged("floorReflectivity") )
			result = true;
		
		return result;
	}
	
	boolean intOptionChanged(String option)
	{
		boolean changed= false;
		
		changed = (currentOptions.getInt(option) != initialOptions.getInt(option));
		return changed;
	}
	
	boolean booleanOptionChanged(String option)
	{
		boolean changed = false;
		
		// XOR is true exactly when the two booleans differ.
		changed = (currentOptions.getBoolean(option) ^ initialOptions.getBoolean(option));
		
		
		
		return changed;
	}
	
	boolean floatOptionChanged(String option)
	{
		boolean changed = false;
		
		// Exact comparison: any difference counts, and a NaN value always reports a change, since
		// NaN != NaN.
		changed = currentOptions.getFloat(option) != initialOptions.getFloat(option);
		
		
		return changed;
	}
	
	
	boolean colorOptionChanged(String option)
	{
		boolean changed = false;
		
		float[] currentColors = currentOptions.getColor(option);
		float[] initialColors = initialOptions.getColor(option);
		
		// Only the first three components are compared. Both arrays must hold at least three
		// elements or this throws ArrayIndexOutOfBoundsException.
		changed = 
		currentColors[0] != initialColors[0] ||
		currentColors[1] != initialColors[1] ||
		currentColors[2] != initialColors[2];
		
		
		return changed;
	}
	
	public FinalRenderOptionsDialog(JFrame parent,
			FinalRenderOptions initialOptionsParam) {
		super(parent);

		
		// Must run before initComponents, which reads currentOptions to set the preset selection
		// and the enabled state of panels.
		uponOpenInitOptions(initialOptionsParam);

		initComponents();

		this.setModalityType(ModalityType.APPLICATION_MODAL);

		pack();

		setResizable(false);

		String iconPath = IceRender.iceRenderClient.getIceRenderIconPath();

		setIconImage(java.awt.Toolkit.getDefaultToolkit().createImage(iconPath));
	}

	

	
	
	/**
	 * Recursively sets the enabled state of every descendant of c, but not of c itself. A null
	 * container is ignored.
	 */
	public static void enableComponents(Container c, boolean enable) {
	    if(c==null)
	    	return;
		java.awt.Component[] comps = c.getComponents();
	    if(comps==null)
	    	return;
	    else
	    {
	    
	    for (int i = 0; i <comps.length ; i++) {
	      comps[i].setEnabled(enable);
	      if (comps[i] instanceof Container)
	    	  enableComponents((Container)comps[i], enable);
	    }
	    }
	  } 
	
	
	public void rebuildPresetsList(FinalRenderOptions options, String newSettingString)
	{
		this.presetNames = IceRender.getPresetNames();
		 this.presetIndices = new Integer[this.presetNames.length];
			
			 for(int i = 0; i < presetIndices.length; i++)
	    	    {
	    	    	this.presetIndices[i] = new Integer(i);
	    	    }
			    // The combo holds Integer indices into presetNames rather than the names. The text
			    // shown comes from this class acting as the list renderer.
			    presetsList.setModel(new DefaultComboBoxModel<Integer>(presetIndices));
			    
			    
			IceRender.iceRenderClient.rebuildPresetsList();
    	    for(int i = 0; i < this.presetNames.length; i++)
    	    {
    	    	// Case-insensitive and the first match wins. With no match, options.presetSettings
    	    	// is left as it was and the combo keeps the first index that the new model
    	    	// selects.
    	    	if(newSettingString.equalsIgnoreCase(presetNames[i]))
    	    	{
    	    		options.presetSettings = i;
	    	    	 presetsList.setSelectedIndex(options.presetSettings);
	    	    	 
    	    		break;
    	    	}
    	    }
    	   
	}
	
	private void initComponents()
	{

		
		this.threeDigits.setMinimumFractionDigits(3);
		this.twoDigits.setMinimumFractionDigits(2);
		this.oneDigit.setMinimumFractionDigits(1);
		this.zeroDigits.setMinimumFractionDigits(0);
		this.percentDigits.setMinimumFractionDigits(1);
		
		setTitle("Styles Settings");
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				cancelOptions();
			}
		});

		BorderFactory.createEmptyBorder(10, 10, 10, 10);

		getContentPane().setLayout(null);

		// Setting the bounds now makes getWidth and getHeight return 330 and 750 before pack. The
		// layout sizes below are derived from them.
		getContentPane().setBounds(0, 0, settingsWidth, settingsHeight);

		
		getContentPane().setMinimumSize(new Dimension(settingsWidth, settingsHeight));

		getContentPane().setPreferredSize(new Dimension(settingsWidth, settingsHeight));
		
		int PRESETS_PANEL_HEIGHT = 40;
		
       int BUTTON_PANEL_HEIGHT = 70;
		
		// With the defaults, 750 - 70 - 40 = 640 pixels for the main tabs.
		int TABS_HEIGHT = getContentPane().getHeight() - BUTTON_PANEL_HEIGHT-PRESETS_PANEL_HEIGHT;
		
		int MARGIN = 10;
		
		// One-element arrays act as a mutable layout cursor that helper methods can advance and
		// the caller then sees.
		int[] CUR_HEIGHT = new int[1];
		
		int[] ITEM_HEIGHT = new int[1];
		ITEM_HEIGHT[0] = 20;
		
		CUR_HEIGHT[0] = MARGIN;
		
		
		
		///presets panel

		presetsPanel = new JPanel();
		
		
		UIGroup uig = new UIGroup(
			     null,
			     	presetsPanel,
			    		 		     	
			     	null,
			     	getContentPane().getWidth(),
			     	PRESETS_PANEL_HEIGHT,
			     	false,
			     	MARGIN,
					0);
		
		///preset label///
		
		
		JLabel presetsL = new JLabel("Preset Settings");
		
		
		
		
		 UIGroup uig1 = new UIGroup(
			     uig,
			     	presetsL,
			    		 100,
			     	20
					);
		
		this.presetIndices = new Integer[this.presetNames.length];
		
		 for(int i = 0; i < presetIndices.length; i++)
    	    {
    	    	this.presetIndices[i] = new Integer(i);
    	    }
    	    
    	    presetsList = new JComboBox(presetIndices);
    	    presetsList.setMaximumRowCount(40);
    	    // presetSettings must lie within 0 to presetNames.length - 1, or JComboBox throws
    	    // IllegalArgumentException.
    	    presetsList.setSelectedIndex(this.currentOptions.presetSettings);
    	    //if the options are default we show this in italic
    	    if(this.currentOptions.presetSettings == 0)
    	    presetsList.setFont(presetsList.getFont().deriveFont(Font.ITALIC));
    	    else
    	    presetsList.setFont(presetsList.getFont().deriveFont(Font.PLAIN));
    	    
    	    
    	    
    	    presetsList.setRenderer(this);
    	    presetsList.addActionListener(this);
    	    
    		///layout the list///
    		
    		
    		 uig1 = new UIGroup(
   			     uig,
   			     presetsList,
   			     
   			     		 150,
   			     	20
   					);
		
	
		
		
		
		getContentPane().add(presetsPanel);
		
		
		
		
		//presets panel  ( contains label and list )
		
		
		CUR_HEIGHT[0] = MARGIN;
		
		
		
	
		
		
		 create3dAndRenderTab( TABS_HEIGHT,
				 
				
		         MARGIN,
		         CUR_HEIGHT, 
		         ITEM_HEIGHT);
		
				 
				 createRenderSettingsTab( TABS_HEIGHT,
				         MARGIN,
				         CUR_HEIGHT, 
				         ITEM_HEIGHT);
				 
				 
				 
		    
		    
		    createDebugTab( TABS_HEIGHT,
			         MARGIN,
			         CUR_HEIGHT, 
			         ITEM_HEIGHT);		
		//add main tabs
		
		CUR_HEIGHT[0] = PRESETS_PANEL_HEIGHT;//from beginning
				
		
		
		
		
	
		mainTabs = new JTabbedPane();
		
		
		
		
		
		mainTabs.setBounds(0, CUR_HEIGHT[0],  getContentPane().getWidth(),TABS_HEIGHT);
		
		
		rebuildMainTabs();
		
		
			
		
		
		
		
		
		
		
		getContentPane().add(mainTabs);
		
		CUR_HEIGHT[0] += TABS_HEIGHT;
		
	
		
		////////button panel////////////
		
		buttonPanel =  new JPanel();
		buttonPanel.setLayout(null);
		
		
		Dimension d = new Dimension(getContentPane().getWidth(), BUTTON_PANEL_HEIGHT);
		
		ITEM_HEIGHT[0] = d.height;
		// With the defaults the button panel sits at y = 40 + 640 = 680 and its 70 pixels end
		// exactly at 750.
		buttonPanel.setBounds(0,CUR_HEIGHT[0], d.width,ITEM_HEIGHT[0]);
		
		// Button coordinates are relative to buttonPanel, so the cursor starts again at the
		// margin.
		CUR_HEIGHT[0] = MARGIN;
		
		
		restoreDefaultsButton = new JButton("Restore Defaults");
		
		    restoreDefaultsButton.addActionListener(this);	
			
			
			
			
			
			d = new  Dimension(140, 20);
			
			ITEM_HEIGHT[0] = d.height;
			restoreDefaultsButton.setBounds(MARGIN,CUR_HEIGHT[0], d.width,ITEM_HEIGHT[0]);
			
		
			
			
			
			
			
			saveSettingsButton = new JButton("Save Settings");
			
		    saveSettingsButton.addActionListener(this);	
			
			
			
			
			
			d = new  Dimension(155, 20);
			
			ITEM_HEIGHT[0] = d.height;
			// getWidth is valid here because setBounds already ran. x = 10 + 140 + 5 = 155.
			saveSettingsButton.setBounds(MARGIN + restoreDefaultsButton.getWidth()+5,CUR_HEIGHT[0], d.width,ITEM_HEIGHT[0]);
			
		CUR_HEIGHT[0] += ITEM_HEIGHT[0];//advance
    // Second row of buttons at y = 10 + 20 + 10 = 40 inside the panel.
    CUR_HEIGHT[0] += MARGIN;//another margin;
		
		
	
		
		
		
		
		okRenderButton = new JButton("Apply & Render");
			
			
			
			okRenderButton.addActionListener(this);	
			
			
			
			
			
			d = new  Dimension(140, 20);
			
			ITEM_HEIGHT[0] = d.height;
			okRenderButton.setBounds(MARGIN,CUR_HEIGHT[0], d.width,ITEM_HEIGHT[0]);
			
			
			
			//===ok button===
			okButton = new JButton("OK");
			
			okButton.addActionListener(this);	
			
			
			
			
			
			d = new  Dimension(75, 20);
			
			ITEM_HEIGHT[0] = d.height;
			okButton.setBounds(MARGIN + okRenderButton.getWidth()+5,CUR_HEIGHT[0], d.width,ITEM_HEIGHT[0]);
			
			
			
			//=== cancel===
			cancelButton = new JButton("Cancel");
			
			cancelButton.addActionListener(this);	
			
			
			
			d = new  Dimension(75, 20);
			
			ITEM_HEIGHT[0] = d.height;
			// x = 10 + 140 + 5 + 75 + 5 = 235, so Cancel ends at 310, inside the 330-pixel width.
			cancelButton.setBounds(MARGIN + okRenderButton.getWidth()+5 + okButton.getWidth()+5,
					CUR_HEIGHT[0], d.width,ITEM_HEIGHT[0]);
			
			
			
			buttonPanel.add(this.restoreDefaultsButton);
			buttonPanel.add(this.saveSettingsButton);
			
			buttonPanel.add(this.okButton);
			buttonPanel.add(this.cancelButton);
			
			
			buttonPanel.add(this.okRenderButton);
			
			getContentPane().add(this.buttonPanel);
			
			
			
			
			this.validate();
			
			
			
			// Done after all panels exist. Each inner panel starts enabled only if its toggle
			// option is on.
			enableComponents(this.environmentInnerPanel, this.currentOptions.getBoolean("enableEnvironmentLight"));
			
			enableComponents(this.arrayInnerPanel, this.currentOptions.getBoolean("enableArrayOfLights"));
			enableComponents(this.toneInnerPanel, this.currentOptions.getBoolean("enableToneMapping"));
			
			enableComponents(this.aoInnerPanel, this.currentOptions.getBoolean("aoEnable"));
		
			

	}
	
	
	
	private void createCameraTab(int TABS_HEIGHT,
			
			int INNER_TAB_WIDTH, 
			          int MARGIN,
			          int[] CUR_HEIGHT,
			          
			          
			          int[] ITEM_HEIGHT)
	{

		
		
		cameraPanel = new JPanel();
		
		cameraPanel.setLayout(null);
		
		// The incoming cursor gives the panel's own position. It is then reset so children are
		// placed relative to the panel.
		cameraPanel.setBounds(MARGIN,CUR_HEIGHT[0], INNER_TAB_WIDTH, TABS_HEIGHT);
		
		CUR_HEIGHT[0] = MARGIN;
		
		JLabel label = this.addApplyLabel(MARGIN, cameraPanel, CUR_HEIGHT[0], true, true,true,true);
		
		CUR_HEIGHT[0] += label.getHeight();
		
		CUR_HEIGHT[0] += MARGIN;
		
		JPanel fovSliderPanel = createFOVPanel(cameraPanel,
				
                MARGIN,
                
                ITEM_HEIGHT,
                
                CUR_HEIGHT[0]);
		
		
		
		
	cameraPanel.add(fovSliderPanel);
	
	CUR_HEIGHT[0] += fovSliderPanel.getHeight();
	
	CUR_HEIGHT[0] += MARGIN;
	
	////=====dof  adjusters===
	
	createDOFPanel(cameraPanel, MARGIN, CUR_HEIGHT, ITEM_HEIGHT);
	
	cameraPanel.add(dofPanel);
	
	CUR_HEIGHT[0] += dofPanel.getHeight();
	
	CUR_HEIGHT[0] += MARGIN;
	
	

	
	}
	
	
	private void createFxFinishesTab(int TABS_HEIGHT,
			
			int INNER_TAB_WIDTH, 
			          int MARGIN,
			          int[] CUR_HEIGHT,
			          
			          
			          int[] ITEM_HEIGHT)
	{

		fxFinishesPanel = new JPanel();
		
	fxFinishesPanel.setLayout(null);
		
		fxFinishesPanel.setBounds(MARGIN,CUR_HEIGHT[0], INNER_TAB_WIDTH, TABS_HEIGHT);
		
		CUR_HEIGHT[0] = MARGIN;
		
		JLabel label = this.addApplyLabel(MARGIN, fxFinishesPanel, CUR_HEIGHT[0], false, true,false,true);
		
		CUR_HEIGHT[0] += label.getHeight();
		
		CUR_HEIGHT[0] += MARGIN;
		
		JPanel finishesPanel = createFinishesPanel(fxFinishesPanel,
				
                MARGIN,
                CUR_HEIGHT,
                
                ITEM_HEIGHT);
		
		
		
		
		fxFinishesPanel.add(finishesPanel);
	
	CUR_HEIGHT[0] += finishesPanel.getHeight();
	
	CUR_HEIGHT[0] += MARGIN;
	
	label = this.addApplyLabel(MARGIN, fxFinishesPanel, CUR_HEIGHT[0], false, true,true,true);
	
	CUR_HEIGHT[0] += label.getHeight();
	
	CUR_HEIGHT[0] += MARGIN;
	
	createFloorReflPanel(fxFinishesPanel, MARGIN, CUR_HEIGHT, ITEM_HEIGHT);
	
	fxFinishesPanel.add(floorPanel);
	
	CUR_HEIGHT[0] += floorPanel.getHeight();
	
	CUR_HEIGHT[0] += MARGIN;
	
	

	
	
	}

	
	
	private void createLightingTab(int TABS_HEIGHT,
			
			int INNER_TAB_WIDTH, 
			          int MARGIN,
			          int[] CUR_HEIGHT,
			          
			          
			          int[] ITEM_HEIGHT)
	{
	
	lightingPanel = new JPanel();
		
		lightingPanel.setLayout(null);
		
		lightingPanel.setBounds(MARGIN,CUR_HEIGHT[0], INNER_TAB_WIDTH, TABS_HEIGHT);
		
		CUR_HEIGHT[0] = MARGIN;
		
		
		JLabel label = this.addApplyLabel(MARGIN, lightingPanel, CUR_HEIGHT[0], false, true, false,true);
		
		CUR_HEIGHT[0] += label.getHeight();
		
		CUR_HEIGHT[0] += MARGIN;
		
	      
	    	
		createOverallBrightnessSlider( lightingPanel, MARGIN, CUR_HEIGHT, ITEM_HEIGHT);
	      
	      createLightsArrayPanel(lightingPanel, MARGIN, CUR_HEIGHT, ITEM_HEIGHT);
	      lightingPanel.add(arrayPanel);
			
			CUR_HEIGHT[0] += MARGIN;
	      
	      
	      createAmbientSlider( lightingPanel,MARGIN, CUR_HEIGHT, ITEM_HEIGHT);
	      
	}
	
	
private void createBackgroundTab(  int TABS_HEIGHT,
			
			int INNER_TABS_WIDTH, 
			          int MARGIN,
			          int[] CUR_HEIGHT,
			          
			          
			          int[] ITEM_HEIGHT)
{

	backgroundPanel = new JPanel();
	backgroundPanel.setLayout(null);
	backgroundPanel.setBounds(MARGIN,CUR_HEIGHT[0], INNER_TABS_WIDTH, TABS_HEIGHT);
	
      CUR_HEIGHT[0] = MARGIN;
    
     
    JLabel label = this.addApplyLabel(MARGIN, backgroundPanel, CUR_HEIGHT[0], false, false, false,true);
	
	CUR_HEIGHT[0] += label.getHeight();
	
	CUR_HEIGHT[0] += MARGIN;
    
	JPanel bgndPanel = createBackgroundPanel(backgroundPanel,

			MARGIN,

			ITEM_HEIGHT,

			CUR_HEIGHT[0]);

	backgroundPanel.add(bgndPanel);
	
	CUR_HEIGHT[0] += bgndPanel.getHeight();
	
	CUR_HEIGHT[0] += MARGIN;
    

}
  
private void createAdvancedIlluminationTab( int TABS_HEIGHT,
		
		
		int INNER_TABS_WIDTH, 
        int MARGIN,
        int[] CUR_HEIGHT,
        
        
        int[] ITEM_HEIGHT)
{

	appearancePanel = new JPanel();
	appearancePanel.setLayout(null);
	appearancePanel.setBounds(MARGIN,CUR_HEIGHT[0], INNER_TABS_WIDTH, TABS_HEIGHT);
	
      CUR_HEIGHT[0] = MARGIN;
    
     
    JLabel label = this.addApplyLabel(MARGIN, appearancePanel, CUR_HEIGHT[0], false, false, false,true);
	
	CUR_HEIGHT[0] += label.getHeight();
	
	CUR_HEIGHT[0] += MARGIN;

	
	createGIPanel(appearancePanel,

			MARGIN,

			 CUR_HEIGHT,null);
	
	
	  appearancePanel.add(GIQualityPanel);
		
		CUR_HEIGHT[0] += GIQualityPanel.getHeight();
		
		CUR_HEIGHT[0] += MARGIN;
	    

	  ////create environmentlight ui///
	  
	  createEnvironmentLightPanel(appearancePanel, MARGIN, CUR_HEIGHT, ITEM_HEIGHT);
	  appearancePanel.add(environmentPanel);
		
		CUR_HEIGHT[0] += environmentPanel.getHeight();
		
		CUR_HEIGHT[0] += MARGIN;

	
		createAOPanel(appearancePanel, MARGIN, ITEM_HEIGHT, CUR_HEIGHT[0]);
		appearancePanel.add(aoPanel);
		
		CUR_HEIGHT[0] += aoPanel.getHeight();
		
		CUR_HEIGHT[0] += MARGIN;
}

}
