package com.tc.recordanything.services

/**
 * 外部服务的地址与密钥，集中在一处。
 * Defaults are the real servers; the start or a test may point any of them at a local stand-in,
 * e.g. `ServerConfig.aiBaseUrl = "http://127.0.0.1:8081"`, before the first request.
 */
object ServerConfig {
    /** SiliconFlow chat completions (AIService). */
    var aiBaseUrl = "https://api.siliconflow.cn"
    /** mxnzp barcode goods lookup (BarcodeService). */
    var barcodeBaseUrl = "https://www.mxnzp.com"
    /** Pgyer update check (AppUpdateService). */
    var updateBaseUrl = "https://www.pgyer.com"
    /** Supabase project URL and anon key (SupabaseManager). */
    var supabaseUrl = "https://YOUR_PROJECT.supabase.co"
    /**
     * Read on every Supabase request, so a change made at any time applies to the next request. It
     * is sent both as apikey and as the bearer token.
     */
    var supabaseKey = "YOUR_SUPABASE_ANON_KEY"
}
