package com.tc.recordanything.db.dao

/**
 * 数据库实体基类
 */
open class BaseDaoBean
