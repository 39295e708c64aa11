// Stand-in for the host's registries of one side; nothing here reads them.
package net.minecraft.core;

public class RegistryAccess {}
