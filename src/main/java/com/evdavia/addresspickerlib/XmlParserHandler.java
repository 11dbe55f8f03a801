/*
 * SAX handler that builds a province, city and district tree of AddressBean nodes from XML.
 * startElement makes a fresh node for each of those tags from its name and zipcode attributes.
 * endElement attaches the finished node to the current node one level up. Finished provinces
 * collect in provinceList, which getDataList returns once parsing ends.
 */
package com.evdavia.addresspickerlib;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParserHandler extends DefaultHandler {
	/**
	 * 存储所有的解析对象
	 */
	private List<AddressBean> provinceList = new ArrayList<AddressBean>();

	public XmlParserHandler() {
	}

	public List<AddressBean> getDataList() {
		return provinceList;
	}

	@Override
	public void startDocument() throws SAXException {
		// 文档开始解析时调用，这里无需处理
	}

	/**
	 * Current node per level, replaced at each start tag, so each child joins the parent opened
	 * most recently.
	 */
	AddressBean provinceModel = new AddressBean();
	AddressBean cityModel = new AddressBean();
	AddressBean districtModel = new AddressBean();

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// 初始化数据模型对象
		// 当遇到开始标记的时候，调用这个方法
		if (qName.equals("province")) {
			provinceModel = new AddressBean();
			// getIndex gives -1 when the attribute is absent, and getValue(-1) returns null.
			provinceModel.name = attributes.getValue(attributes.getIndex("name"));
			provinceModel.zipcode = attributes.getValue(attributes.getIndex("zipcode"));
		} else if (qName.equals("city")) {
			cityModel = new AddressBean();
			cityModel.name = attributes.getValue(attributes.getIndex("name"));
			cityModel.zipcode = attributes.getValue(attributes.getIndex("zipcode"));
		} else if (qName.equals("district")) {
			districtModel = new AddressBean();
			districtModel.name = attributes.getValue(attributes.getIndex("name"));
			districtModel.zipcode = attributes.getValue(attributes.getIndex("zipcode"));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (qName.equals("district")) {
			cityModel.children.add(districtModel);
		} else if (qName.equals("city")) {
			provinceModel.children.add(cityModel);
		} else if (qName.equals("province")) {
			// A province is listed only at its end tag, after its cities are attached.
			provinceList.add(provinceModel);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// 标签中间的文本内容，这里不需要
	}
}
