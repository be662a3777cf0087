package com.tc.recordanything.ui.component.itemdetail

// Items carry no content type.
val ImageItemContentType: (Any) -> Any? = { null }
