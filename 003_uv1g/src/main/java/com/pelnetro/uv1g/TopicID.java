package com.pelnetro.uv1g;

/**
 * Enumerates the unique help topic IDs.
 *
 */
public enum TopicID {

	/**
	 * Program overview.
	 */
	OVERVIEW,

	/**
	 * Overview of base station settings.
	 */
	OVERVIEW_BASE_STATION,

	/**
	 * Overview of belt pack settings.
	 */
	OVERVIEW_BELT_PACKS,

	/**
	 * Overview of passcodes.
	 */
	OVERVIEW_PASSCODES,

	/**
	 * Overview of button labels.
	 */
	OVERVIEW_BUTTON_LABELS,

	/**
	 * Overview of keyboard shortcuts.
	 */
	OVERVIEW_SHORTCUTS,

	/**
	 * Overview of menus.
	 */
	MENUS,

	/**
	 * Overview of File menu.
	 */
	MENUS_FILE_MENU,

	/**
	 * Overview of Logging menu.
	 */
	MENUS_LOGGING_MENU,

	/**
	 * Overview of Configure menu.
	 */
	MENUS_CONFIGURE_MENU,

	/**
	 * Overview of Scenes menu.
	 */
	MENUS_SCENES_MENU,

	/**
	 * Overview of Options menu.
	 */
	MENUS_OPTIONS_MENU,

	/**
	 * Overview of Help menu.
	 */
	MENUS_HELP_MENU,

	/**
	 * Overview of Frequencies menu.
	 */
	MENUS_FREQS_MENU,

	/**
	 * Overview of Base Station tab.
	 */
	BASESTATIONTAB,

	/**
	 * Overview of receiver section.
	 */
	BASESTATIONTAB_RECEIVERS,

	/**
	 * Overview of routing section.
	 */
	BASESTATIONTAB_ROUTING,

	/**
	 * Overview of transmitter section.
	 */
	BASESTATIONTAB_TRANSMITTERS,

	/**
	 * Overview of intercoms section.
	 */
	BASESTATIONTAB_INTERCOMS,

	/**
	 * Overview of Gains section.
	 */
	BASESTATIONTAB_GAINS,

	/**
	 * Overview of UI Settings section.
	 */
	BASESTATIONTAB_UI_SETTINGS,

	/**
	 * Overview of Passcode Enabled section.
	 */
	BASESTATIONTAB_PASSCODE,

	/**
	 * Overview of Base Mode section.
	 */
	BASESTATIONTAB_BASE_MODE,

	/**
	 * Overview of headset port options.
	 */
	BASESTATIONTAB_HEADSET,

	/**
	 * Overview of program port setting section.
	 */
	BASESTATIONTAB_PROGRAM,

	/**
	 * Overview of Base Station Connected dialog.
	 */
	BASECONNECTEDDIALOG,

	/**
	 * Overview of Read mode.
	 */
	BASECONNECTEDDIALOG_READ,

	/**
	 * Overview of Write mode.
	 */
	BASECONNECTEDDIALOG_WRITE,

	/**
	 * Overview of Nothing mode.
	 */
	BASECONNECTEDDIALOG_NOTHING,

	/**
	 * Overview of Belt Packs tab.
	 */
	BELTPACKSTAB,

	/**
	 * Overview of Beltpack ID section.
	 */
	BELTPACKSTAB_ID,

	/**
	 * Overview of scenes section.
	 */
	BELTPACKSTAB_SCENE,

	/**
	 * Overview of receiver section for beltpack.
	 */
	BELTPACKSTAB_RECEIVER,

	/**
	 * Overview of button labels section.
	 */
	BELTPACKSTAB_BUTTON_LABELS,

	/**
	 * Overview of transmitter section for beltpack.
	 */
	BELTPACKSTAB_TRANSMITTER,

	/**
	 * Overview of button action section.
	 */
	BELTPACKSTAB_BUTTON_ACTION,

	/**
	 * Overview of double tap action section.
	 */
	BELTPACKSTAB_DOUBLE_TAP_ACTION,

	/**
	 * Overview of battery section.
	 */
	BELTPACKSTAB_BATTERY,

	/**
	 * Overview of UI Setting section.
	 */
	BELTPACKSTAB_UI_SETTINGS,

	/**
	 * Overview of Passcode Enabled section.
	 */
	BELTPACKSTAB_PASSCODE,

	/**
	 * Overview of headset port options for beltpack.
	 */
	BELTPACKSTAB_HEADSET,

	/**
	 * Overview of Master Vol section.
	 */
	BELTPACKSTAB_MASTER_VOLUME,

	/**
	 * Overview of program port section.
	 */
	BELTPACKSTAB_PROGRAM,

	/**
	 * Overview of Beltpack Connected dialog.
	 */
	BELTCONNECTEDDIALOG,

	/**
	 * Overview of Read mode for beltpack connected dialog.
	 */
	BELTCONNECTEDDIALOG_READ,

	/**
	 * Overview of Write mode for beltpack connected dialog.
	 */
	BELTCONNECTEDDIALOG_WRITE,

	/**
	 * Overview of Nothing mode for beltpack connected dialog.
	 */
	BELTCONNECTEDDIALOG_NOTHING,

	/**
	 * Overview of Add Scene dialog.
	 */
	ADDSCENEDIALOG,

	/**
	 * Overview of Scene section for add scene dialog.
	 */
	ADDSCENEDIALOG_SCENE_NAME,

	/**
	 * Overview of Add To section for add scene dialog.
	 */
	ADDSCENEDIALOG_ADD_TO,

	/**
	 * Overview of Remove scene dialog.
	 */
	REMOVESCENESDIALOG,

	/**
	 * Overview of the select scene section of remove scene dialog.
	 */
	REMOVESCENESDIALOG_SELECT_SCENES,

	/**
	 * Overview of Rename scene dialog.
	 */
	RENAMESCENESDIALOG,

	/**
	 * Overview of scene names for rename scene dialog.
	 */
	RENAMESCENESDIALOG_SCENE_NAMES,

	/**
	 * Overview of beltpack programmer dialog.
	 */
	BELTPROGRAMMERDIALOG,

	/**
	 * Overview of connected section for beltpack programmer dialog.
	 */
	BELTPROGRAMMERDIALOG_CONNECTED,

	/**
	 * Overview of configured section for beltpack programmer dialog.
	 */
	BELTPROGRAMMERDIALOG_CONFIGURED,

	/**
	 * Overview of logger dialog.
	 */
	LOGGERDIALOG,

	/**
	 * Overview of clear functionality for logger dialog.
	 */
	LOGGERDIALOG_CLEAR,

	/**
	 * Overview of passcodes dialog.
	 */
	PASSCODESDIALOG,

	/**
	 * Overview of passcode digits section for passcodes dialog.
	 */
	PASSCODESDIALOG_PASSCODE_DIGITS,

	/**
	 * Overview of enabled setting for passcode dialog.
	 */
	PASSCODESDIALOG_ENABLED,

	/**
	 * Overview of using shortcut keys for passcode dialog.
	 */
	PASSCODESDIALOG_USING_SHORTCUT_KEYS,

	/**
	 * Overview of canned labels dialog.
	 */
	CANNEDLABELSDIALOG,

	/**
	 * Overview of labels for each section for canned labels dialog.
	 */
	CANNEDLABELSDIALOG_LABELS_FOR_EACH,

	/**
	 * Overview of labels in common section for canned labels dialog.
	 */
	CANNEDLABELSDIALOG_LABELS_IN_COMMON,

	/**
	 * Overview of auto programmer dialog.
	 */
	AUTOPROGRAMMERDIALOG,

	/**
	 * Overview of instructions for auto programmer dialog.
	 */
	AUTOPROGRAMMERDIALOG_INSTRUCTIONS,

	/**
	 * Overview of firmware dialog.
	 */
	FIRMWAREDIALOG,

	/**
	 * Overview of automatic checkbox for firmware dialog.
	 */
	FIRMWAREDIALOG_AUTOMATIC,

	/**
	 * Overview of Versions section for firmware dialog.
	 */
	FIRMWAREDIALOG_VERSIONS,

	/**
	 * Overview of update section for firmware dialog.
	 */
	FIRMWAREDIALOG_UPDATE,

	/**
	 * Overview of close button for firmware dialog.
	 */
	FIRMWAREDIALOG_CLOSE,

	/**
	 * Overview of preferences dialog.
	 */
	PREFERENCESDIALOG,

	/**
	 * Overview of auto open setting for preferences dialog.
	 */
	PREFERENCESDIALOG_AUTO_OPEN,

	/**
	 * Overview of updates setting for preferences dialog.
	 */
	PREFERENCESDIALOG_UPDATES,

	/**
	 * Overview of Astroband dialog.
	 */
	ASTROBANDDIALOG,

	/**
	 * Overview of enable setting for astroband dialog.
	 */
	ASTROBANDDIALOG_ENABLE,

	/**
	 * Overview of passcode setting for astroband dialog.
	 */
	ASTROBANDDIALOG_PASSCODE,

	/**
	 * Overview of device info dialog.
	 */
	DEVICEINFODIALOG,

	/**
	 * Overview of base setting for device info dialog.
	 */
	DEVICEINFODIALOG_BASE,

	/**
	 * Overview of belt setting for device info dialog.
	 */
	DEVICEINFODIALOG_BELT,

	/**
	 * Overview of about dialog.
	 */
	ABOUTDIALOG,

	/**
	 * Overview of software version in about dialog.
	 */
	ABOUTDIALOG_SOFTWARE_VERSION,

	/**
	 * Overview of update available in about dialog.
	 */
	ABOUTDIALOG_UPDATE_AVAILABLE,

	/**
	 * Overview of notices.
	 */
	NOTICES,

	/**
	 * Overview of recognition of open source software.
	 */
	NOTICES_OPEN_SOURCE;
}
