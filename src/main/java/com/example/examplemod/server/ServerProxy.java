package com.example.examplemod.server;

import com.example.examplemod.CommonProxy;

/** The dedicated server's proxy: the common start-up only. */
public class ServerProxy extends CommonProxy {
}
