/* Stand-in for the native ViewRightWebClient library that VOPlayer loads: empty, so System.loadLibrary succeeds. */
int ViewRightWebClient_stub;
