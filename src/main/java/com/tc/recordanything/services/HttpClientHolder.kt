/*
 * Builds one HttpClient in the companion object that every caller shares through
 * HttpClientHolder.client. JSON content negotiation, timeouts and full request logging are
 * installed once, when the companion is first used.
 */
package com.tc.recordanything.services

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * 共享的网络请求 HttpClient（JSON、超时与日志配置）
 */
abstract class HttpClientHolder {
    companion object {
        val client: HttpClient = HttpClient {
            install(ContentNegotiation) {
                json(Json {
                    // Unknown keys are dropped and lenient parsing accepts loosely formatted JSON,
                    // so extra server fields do not fail decoding.
                    ignoreUnknownKeys = true
                    isLenient = true
                    prettyPrint = false
                })
            }
            install(HttpTimeout) {
                // A whole request may take 180 s, connecting may take 30 s, and up to 60 s may
                // pass between socket packets.
                requestTimeoutMillis = 180000L
                connectTimeoutMillis = 30000L
                socketTimeoutMillis = 60000L
            }
            install(Logging) {
                level = LogLevel.ALL
            }
        }
    }
}
