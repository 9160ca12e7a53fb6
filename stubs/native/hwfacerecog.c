/* placeholder until the native stand-in is written */
