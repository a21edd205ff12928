/*
 * Turns a table data source plus named sort columns and named summary columns into chart data, and
 * saves and loads those three settings as XML. createChartData opens the table's data model only
 * to read its column names. It resolves each configured column name to a position in that list and
 * drops names that do not match. It then passes the positions, sort orders and functions, with the
 * table itself, to a TableChartData. readXML appends to the column arrays rather than replacing
 * them, so reading into an object that already holds columns adds to them; reset clears all three
 * fields.
 */
package com.fr.data.core.define;

import com.fr.base.FRContext;
import com.fr.base.xml.XMLObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.ChartData;
import com.fr.data.DataModel;
import com.fr.data.TableData;
import com.fr.data.core.DataUtils;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.TableChartData;
import com.fr.data.util.SortOrder;
import com.fr.data.util.function.DataFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * 图表TableData的选取定义
 * 
 */
public class ChartDataDefinition implements FilterDefinition {
	/**
	 * Name of the element that writeXML wraps its content in; readXML only looks at the child
	 * elements and never checks this name.
	 */
	public final static String XML_TAG = "ChartDataDefinition";
	
	private TableData		 tableData;
	
	/**
	 * Columns given by name, each with an optional sort order; null means none, and
	 * createChartData then passes empty arrays.
	 */
	private SortColumn[]  onChangeColumnArray;
	
	private ChartSummaryColumn[] chartSummaryColumnArray;
	
	public ChartDataDefinition() {
		
	}
	
	public ChartDataDefinition(TableData td,SortColumn[] oa , ChartSummaryColumn[] soa) {
		setTableData(td);
		setOnChangeColumnArray(oa);
		setChartSummaryColumnArray(soa);
	}
	
	/**
	 * 根据所有的值, 生成图表TableData
	 * @return 图表TableData
	 */
	public ChartData createChartData() {
		// Each model column name passes through DataUtils.getOnlyColumnName with the names
		// collected so far before it is added, so a name's list position is its model column
		// index.
		List columnNameList = new ArrayList();
		if(tableData == null) {
			return null;
		}
		DataModel tabledataModel = null;
		try {
			tabledataModel = tableData.createDataModel(null);
		
			int columnCount = tabledataModel.getColumnCount();
			for(int i = 0 ;i < columnCount;i++) {
				columnNameList.add(DataUtils.getOnlyColumnName(columnNameList,tabledataModel.getColumnName(i)));
			}
		}catch(Exception e) {
			// On failure the list keeps only the names read before the error, possibly none, so
			// later lookups may all miss and the chart data gets empty index arrays.
			FRContext.getLogger().log(Level.WARNING, e.getMessage(),e);
		} finally {
			// The model is released also when its names could not be read.
			if (tabledataModel != null) {
				try {
					tabledataModel.release();
				} catch (Exception e) {
					FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
				}
			}
		}
		List ivList = new ArrayList();
		List soList = new ArrayList();
		if(onChangeColumnArray != null) {
			for(int i = 0;i < onChangeColumnArray.length;i++) { 
				SortColumn sc = onChangeColumnArray[i];
				// A configured name not found among the model's columns is skipped, so ivList and
				// soList stay parallel. Example: columns [Region, Year, Sales] with sort columns
				// [Year, Foo] give ivList [1] and soList with Year's order only.
				int index = columnNameList.indexOf(sc.getName());
				if(index >= 0) {
					ivList.add(new Integer(index));
					soList.add(sc.getSortOrder());
				} 
			
			
			}
		}
		
		List sumIndex = new ArrayList();
		List sumFun = new ArrayList();
		if(chartSummaryColumnArray != null) {
			for(int i = 0;i < chartSummaryColumnArray.length;i++) {
				ChartSummaryColumn  csc = chartSummaryColumnArray[i];
				// Same lookup as for sort columns; an unmatched summary name is dropped together
				// with its function, keeping sumIndex and sumFun parallel.
				int index = columnNameList.indexOf(csc.getName());
				if(index >= 0) {
					sumIndex.add(new Integer(index));
					sumFun.add(csc.getFunction());
				}	
			}
			
		}
		
		// The boxed indexes are unpacked into plain int arrays in the same order, matching the
		// SortOrder and DataFunction arrays built next.
		int[] iv = new int[ivList.size()];
		for(int i = 0;i < iv.length;i++) {
			iv[i] = ((Integer)ivList.get(i)).intValue();
		}
		
		SortOrder[] so = new SortOrder[soList.size()];
		soList.toArray(so);
		
		int[] sumIndexArray = new int[sumIndex.size()];
		for(int i = 0;i < sumIndexArray.length;i++) {
			sumIndexArray[i] = ((Integer)sumIndex.get(i)).intValue();
		}
		
		DataFunction[] dff = new DataFunction[sumFun.size()];
		sumFun.toArray(dff);
		// The chart data gets the table data itself, not the model read above, which has already
		// been released.
		return new TableChartData(tableData, iv, so, sumIndexArray, dff);
	}
	
	
	/**
	 * 动态链接列的名称和整序选择器
	 * @return 列的整序选择器
	 */
	public SortColumn[] getOnChangeColumnArray() {
		return this.onChangeColumnArray;
	}
	
	/**
	 * 设置动态链接列的名称和整序选择器
	 * @param onChangeColumnArray 列的整序选择器
	 */
	public void setOnChangeColumnArray(SortColumn[] onChangeColumnArray) {
		this.onChangeColumnArray = onChangeColumnArray;
	}
	
	
	/**
	 * 定义数据为图表数据时的 值定义(目前只支持名称和定义函数）
	 * @return 值定义
	 */
	public ChartSummaryColumn[] getChartSummaryColumnArray() {
		return this.chartSummaryColumnArray;
	}
	
	/**
	 * 设置值定义(目前只支持名称和定义函数）
	 * @param chartSummaryColumnArray 值定义(目前只支持名称和定义函数）
	 */
	public void setChartSummaryColumnArray(ChartSummaryColumn[] chartSummaryColumnArray) {
		this.chartSummaryColumnArray = chartSummaryColumnArray;
	}
	
	/**
	 * 设置对应使用的TableData对象
	 * @param tableData TableData对象
	 */
	public void setTableData(TableData tableData) {
		this.tableData = tableData;
	}
	
	/**
	 * 得到对应使用的TableData对象
	 * @return TableData对象
	 */
	public TableData getTableData() {
		return this.tableData;
	}
	
	/**
	 * Called once per child element. A ChartSummaryColumn may appear directly under this element
	 * or grouped under ChartSummaryColumnArray; both paths append to the same array.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("RowColumnArray") || tagName.equals("ColumnColumnArray") 
					|| tagName.equals("ColColumnArray") || tagName.equals("OnChangeColumnArray")) {
				//这几种列数组标签都读入onChangeColumnArray
				reader.readXMLObject(new XMLReadable(){ 
	                public void readXML(XMLableReader reader) {
	                	if (reader.isChildNode() && reader.getTagName().equals("SortColumn")) {
	                		SortColumn column = null;
	                		String columnName = null;
	                		// Only a SortColumn with a name attribute is appended; each append
	                		// copies the array into one that is one slot longer, keeping document
	                		// order.
	                		if ((columnName = reader.getAttrAsString("name", null)) != null) {
	                			column = new SortColumn(columnName);
	                			
	                			if(onChangeColumnArray == null) {
	                				onChangeColumnArray = new SortColumn[]{column};
	                			}else {
	                				SortColumn tempColsArray[] = onChangeColumnArray;
	                				onChangeColumnArray = new SortColumn[tempColsArray.length + 1];
	                    			System.arraycopy(tempColsArray, 0, onChangeColumnArray, 0, tempColsArray.length);
	                    			onChangeColumnArray[tempColsArray.length] = column;
	                			}
	                			
	                			
	                		}
	                    	reader.readXMLObject(new XMLObject(column){
	                            public void readXML(XMLableReader reader) {
	                            	SortColumn column = (SortColumn)obj;	
	                            	String order = null;
	                            	if (reader.isChildNode() && reader.getTagName().equals("SortOrder")) {	
	                            		if ((order = reader.getAttrAsString("order", null)) != null) {
	                            			// The order attribute must parse as an int; any other
	                            			// text throws NumberFormatException out of readXML.
	                            			// Without a SortOrder child the column keeps whatever
	                            			// order its constructor gives it.
	                            			SortOrder sortOrder = new SortOrder(Integer.parseInt(order));
	                            			column.setSortOrder(sortOrder);
	                            		}                    		
	                            	}
	                            }              
	                    	});
	                	}
	                }               
				});	
			} else if (tagName.equals("ChartSummaryColumn")) {
				 ChartSummaryColumn csc = null;
				 String str = null;
				 if ((str = reader.getAttrAsString("name", null)) != null) {
					 csc = new ChartSummaryColumn(str);	 
					 	if(chartSummaryColumnArray== null) {
	            			chartSummaryColumnArray = new ChartSummaryColumn[]{csc};
	            			
	            		}else {
	            			ChartSummaryColumn tempCol[] = chartSummaryColumnArray;
		    				chartSummaryColumnArray = new ChartSummaryColumn[tempCol.length + 1];
		        			System.arraycopy(tempCol, 0, chartSummaryColumnArray, 0, tempCol.length);
		        			chartSummaryColumnArray[tempCol.length] = csc;
		    			}	   
	            		            	
	            			            		
	             		}
				 // The function attribute holds the class name that writeXML stores. Any failure
				 // to rebuild the function is rethrown unchecked, which aborts the read.
				 if ((str = reader.getAttrAsString("function", null)) != null) {
					 try {
						csc.setFunction(DataXMLUtils.readXMLDataFunction(str));
					} catch (Exception e) {
						throw new RuntimeException(e.getMessage(),e);
					}
	                 }
				 
			} else if (tagName.equals("ChartSummaryColumnArray")) {
				reader.readXMLObject(new XMLReadable(){
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && reader.getTagName().equals("ChartSummaryColumn")) {
							ChartSummaryColumn csc = null;
							String str = null;
							if ((str = reader.getAttrAsString("name", null)) != null) {
								csc = new ChartSummaryColumn(str);
								if(chartSummaryColumnArray== null) {
			            			chartSummaryColumnArray = new ChartSummaryColumn[]{csc};
			            			
			            		}else {
			            			ChartSummaryColumn tempCol[] = chartSummaryColumnArray;
				    				chartSummaryColumnArray = new ChartSummaryColumn[tempCol.length + 1];
				        			System.arraycopy(tempCol, 0, chartSummaryColumnArray, 0, tempCol.length);
				        			chartSummaryColumnArray[tempCol.length] = csc;
				    			}						
								
							}
							 if ((str = reader.getAttrAsString("function", null)) != null) {
								 try {
									csc.setFunction(DataXMLUtils.readXMLDataFunction(str));
								} catch (Exception e) {
										throw new RuntimeException(e.getMessage(),e);
								}    
							 }
						}
						
					}
				});
				
			} else if ("TableData".equals(tagName)) {
				// A TableData child that yields null leaves the current table data in place.
				TableData dl = DataXMLUtils.readXMLTableData(reader);
				if (dl != null) {
					setTableData(dl);
				} 
			}
		}
	}
	
	/**
	 * Sort columns are always written under OnChangeColumnArray and summary columns under
	 * ChartSummaryColumnArray, so the other tag names readXML accepts are never produced here.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		if (tableData != null) {
			DataXMLUtils.writeXMLTableData(writer, tableData);
		}
		
		if(onChangeColumnArray != null) {
			writer.startTAG("OnChangeColumnArray");
			for(int i = 0;i < onChangeColumnArray.length;i++) {
				writer.startTAG("SortColumn").attr("name",onChangeColumnArray[i].getName());
				if(onChangeColumnArray[i].getSortOrder() != null) {
					// The SortOrder child is written only when an order is set, matching the
					// optional read in readXML.
					writer.startTAG("SortOrder").attr("order", onChangeColumnArray[i].getSortOrder().getOrder()).end();
				}			
				writer.end();
			}
			writer.end();
		}
		
		if(chartSummaryColumnArray != null) {
			writer.startTAG("ChartSummaryColumnArray");
			for(int i = 0;i < chartSummaryColumnArray.length;i++) {
				writer.startTAG("ChartSummaryColumn").attr("name",chartSummaryColumnArray[i].getName());
				if(chartSummaryColumnArray[i].getFunction() != null) {
					// Only the function's class name is stored, so any state held inside the
					// function object is not saved.
					writer.attr("function", chartSummaryColumnArray[i].getFunction().getClass().getName());
				}						
				writer.end();
			}
			writer.end();
		}
		
		writer.end();
		
	}
	

	
	/**
	 * Clears all three fields; needed before readXML if the object is reused, since reading
	 * appends to the arrays.
	 */
	public void reset() {
		this.tableData = null;
		this.onChangeColumnArray = null;
		this.chartSummaryColumnArray = null;
	}
	
	/**
	 * clone
	 * @return ChartDataDefinition
	 * @throws CloneNotSupportedException 
	 */
	public Object clone() throws CloneNotSupportedException {
		// The inherited clone copies fields shallowly. The steps below swap in element-by-element
		// clones of both column arrays so that edits to the copy's columns do not reach the
		// original, while tableData stays shared.
		ChartDataDefinition def = (ChartDataDefinition) super.clone();
		SortColumn[] oca = null;
		ChartSummaryColumn[] ccca = null;
		if(getOnChangeColumnArray() != null) {
			oca = getOnChangeColumnArray();
			SortColumn[] onChangeColumnArray = new SortColumn[oca.length];
			for(int i = 0;i < onChangeColumnArray.length;i++) {
				onChangeColumnArray[i] = (SortColumn)oca[i].clone();
			}
			def.setOnChangeColumnArray(onChangeColumnArray);
		}
		if(getChartSummaryColumnArray() != null) {
			ccca = getChartSummaryColumnArray();
			ChartSummaryColumn[] chartSummaryColumnArray = new ChartSummaryColumn[ccca.length];
			for(int i = 0;i < chartSummaryColumnArray.length;i++) {
				chartSummaryColumnArray[i] = (ChartSummaryColumn)ccca[i].clone();
			}
			def.setChartSummaryColumnArray(chartSummaryColumnArray);
		}
		return def;
	}
}
