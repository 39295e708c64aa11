// Stand-in for the host's Resource.
package net.minecraft.server.packs.resources;

import java.io.*;

public interface Resource {
    BufferedReader openAsReader() throws IOException;
}
