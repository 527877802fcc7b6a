/*
 * Lets the JavaScript side start and stop RFID inventory. canHandle claims only the
 * START_INVENTORY and STOP_INVENTORY event types, and onEvent sends each one to the matching
 * RFIDModuleController method.
 */
package com.pelrorel.app.core.rfid;

import com.pelrorel.app.constants.JsEventConstants;
import com.pelrorel.app.core.js.JsBridge;
import com.pelrorel.app.core.js.JsEvent;
import com.pelrorel.app.core.js.JsEventListener;

public class RFIDInventoryJsEventListener implements JsEventListener {
    private final RFIDModuleController rfidModuleController;

    public RFIDInventoryJsEventListener(RFIDModuleController rfidModuleController) {
        this.rfidModuleController = rfidModuleController;
    }

    @Override
    public boolean canHandle(JsEvent jsEvent) {
        String eventType = jsEvent.getEventType();
        return JsEventConstants.START_INVENTORY.equals(eventType) || JsEventConstants.STOP_INVENTORY.equals(eventType);
    }

    @Override
    public void onEvent(JsEvent jsEvent, JsBridge jsBridge) {
        // With no controller, a claimed event is dropped silently rather than failing.
        if (rfidModuleController != null) {
            if (JsEventConstants.START_INVENTORY.equals(jsEvent.getEventType())) {
                rfidModuleController.startInventoryTag();
            } else if (JsEventConstants.STOP_INVENTORY.equals(jsEvent.getEventType())) {
                rfidModuleController.stopTagInventory();
            }
        }
    }
}
