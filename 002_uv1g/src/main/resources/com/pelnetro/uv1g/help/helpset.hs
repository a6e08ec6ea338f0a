# Help book for the help window: one topic per line, TOPIC_ID = page.html[#anchor], shown in this order.
title = Help

OVERVIEW = overview.html

BASESTATIONTAB_PROGRAM = basestation.html#program
BASESTATIONTAB_RECEIVERS = basestation.html#receivers
BASESTATIONTAB_TRANSMITTERS = basestation.html#transmitters
BASESTATIONTAB_ROUTING = basestation.html#routing
BASESTATIONTAB_INTERCOMS = basestation.html#intercoms
BASESTATIONTAB_GAINS = basestation.html#gains
BASESTATIONTAB_HEADSET = basestation.html#headset
BASESTATIONTAB_UI_SETTINGS = basestation.html#display
BASESTATIONTAB_PASSCODE = basestation.html#passcode
BASESTATIONTAB_BASE_MODE = basestation.html#mode

BELTPACKSTAB_PROGRAM = beltpacks.html#program
BELTPACKSTAB_ID = beltpacks.html#id
BELTPACKSTAB_SCENE = beltpacks.html#scene
BELTPACKSTAB_RECEIVER = beltpacks.html#receiver
BELTPACKSTAB_BUTTON_LABELS = beltpacks.html#labels
BELTPACKSTAB_TRANSMITTER = beltpacks.html#transmitter
BELTPACKSTAB_BUTTON_ACTION = beltpacks.html#action
BELTPACKSTAB_DOUBLE_TAP_ACTION = beltpacks.html#doubletap
BELTPACKSTAB_BATTERY = beltpacks.html#battery
BELTPACKSTAB_UI_SETTINGS = beltpacks.html#display
BELTPACKSTAB_PASSCODE = beltpacks.html#passcode
BELTPACKSTAB_HEADSET = beltpacks.html#headset
BELTPACKSTAB_MASTER_VOLUME = beltpacks.html#volume

BASECONNECTEDDIALOG = dialogs.html#baseconnected
BELTCONNECTEDDIALOG = dialogs.html#beltconnected
BELTPROGRAMMERDIALOG = dialogs.html#beltprogrammer
AUTOPROGRAMMERDIALOG = dialogs.html#autoprogrammer
PASSCODESDIALOG = dialogs.html#passcodes
CANNEDLABELSDIALOG = dialogs.html#labels
ADDSCENEDIALOG = dialogs.html#addscene
REMOVESCENESDIALOG = dialogs.html#removescenes
RENAMESCENESDIALOG = dialogs.html#renamescenes
FIRMWAREDIALOG = dialogs.html#firmware
DEVICEINFODIALOG = dialogs.html#deviceinfo
TROUBLESHOOTERDIALOG = dialogs.html#trouble
TROUBLESHOOTERDIALOG_COPY_BUTTON = dialogs.html#troublecopy
TROUBLESHOOTERDIALOG_SAVE_BUTTON = dialogs.html#troublesave
PREFERENCESDIALOG = dialogs.html#preferences
ASTROBANDDIALOG = dialogs.html#astroband
ABOUTDIALOG = dialogs.html#about
