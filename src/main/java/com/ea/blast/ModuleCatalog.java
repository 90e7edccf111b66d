package com.ea.blast;

/**
 * Module type ids that TouchSurfaceAndroid hands to the engine with each pointer event.
 */
class ModuleCatalog
{
	static final int kModuleTypeIdInvalid     = 0;
	static final int kModuleTypeIdTouchPad    = 1;
	static final int kModuleTypeIdTouchScreen = 2;
}
