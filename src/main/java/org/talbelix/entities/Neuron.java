package org.talbelix.entities;

import java.util.ArrayList;

import org.talbelix.trainer.Global;

/**
 * Entity for a neuron. Is essentially a class which stores an array of floats
 * 
 */
public class Neuron {
	
	Global g = Global.getInstance();//need to access some vars
	private float[] attribute; //the main attribute, this is the weight vector for all attributes in the som
	private boolean even; //= true if this is an even col, false if uneven. this is helpful for index calculation and not using 2 different methods of calculating neighbors algorithm
	public Neuron[] neighbors; //stores the neighbors of this neuron. at most 6 or 8 will be calculated as return
	public int row; //the row in the 2d grid of this neuron [row][col]
	public int col; //the col in the 2d grid of this neuron [row][col]
	public String name;  //the name/label of this neuron. usefull, if only this neurons are cared about, whoch match the pattern of a specific city or other training object
	public int ID;//some unique identifier of this neuron
	private float	yCoor;
	private float	xCoor;
	
	private static final String TAG = "Neuron";
	
	
	/**
	 * generate a new neuron with a random weight vector
	 * @param numberOfAttributes is the number of attributes this neuron will have
	 **/
	public Neuron(int numberOfAttributes, int rowIndex, int colIndex){
		this.row = rowIndex;
		this.col = colIndex;
		this.setAttributes(new float[numberOfAttributes]);
		// Even and odd columns use different row offsets for hexagonal neighbors.
		if(col%2==0){ //if this is an even col, set even
			this.even = true;
		}else{
			even = false;
		}
		
		//fill the weight vector with random values
		for(int i=0;i<numberOfAttributes;i++){
			// Each weight falls in [normalizedMin, normalizedMin+normalizedRange), which requires
			// g.Attributes to have at least numberOfAttributes entries, already ranged.
			this.getAttributes()[i]=(float)(Math.random()*g.Attributes[i].normalizedRange+g.Attributes[i].normalizedMin);
		}//attributes for loop ends		
	}//end constructor	
	
	
	/**
	 * generate a new neuron. init the weight vector with random or zero values
	 * @param numberOfAttributes is the number of attributes this neuron will have
	 * @param initRandom if true attribute is filled with random values, otherwise with 0
	 **/
	public Neuron(int numberOfAttributes, int rowIndex, int columIndex, boolean initRandom) throws OutOfMemoryError{
		this.row = rowIndex;
		this.col = columIndex;		
		this.setAttributes(new float[numberOfAttributes]);
		if(col%2==0){ //if this is an even col, set even
			this.even = true;
		}else{
			even = false;
		}
		if(initRandom)
			this.initRandomly();
		else
			this.initZero();
	}//end constructor
	
	
	
	
	/**
	 * generate a new neuron. init the weight vector with values from String[]
	 * @param numberOfAttributes is the number of attributes this neuron will have
	 * @param whichAttValues is an array of strings (float values), to set the weight vecgor to specific values;
	 **/
	public Neuron(int numberOfAttributes, int rowIndex, int columIndex, String[] whichAttValues) throws OutOfMemoryError{
		this.row = rowIndex;
		this.col = columIndex;
		float[] attributes=new float[numberOfAttributes];
		// If there are fewer strings than attributes, the remaining weights stay 0; if there are
		// more, this throws ArrayIndexOutOfBounds.
		for (int i=0;i<whichAttValues.length;i++){
			attributes[i]=Float.parseFloat(whichAttValues[i]);
		}
		this.setAttributes(attributes);
		if(col%2==0){ //if this is an even col, set even
			this.even = true;
		}else{
			even = false;
		}
	}//end constructor
	
	
	
	/**
	 * initializes this neurons weight vector randomly (values within the normalized range of each attribute)
	 **/
	public void initRandomly(){
		//fill the weight vector whith random values
		for(int i=0;i<this.getAttributes().length;i++){
			//giving new random values	
			this.getAttributes()[i]=(float)(Math.random()*g.Attributes[i].normalizedRange+g.Attributes[i].normalizedMin);
		}
	}//end initRandom
	
	
	/**
	 * initializes this neurons weight vector with 0 for all values
	 **/
	public void initZero(){
		for(int i=0;i<this.getAttributes().length;i++)
				this.getAttributes()[i]=0;
	}//end initZero
	
	
	/**
	 * Logs the current weight vector to the console
	 **/
	public void toConsole(){
		String line="";
			for(int i=0;i<this.getAttributes().length;i++)
				line = line + this.getAttributes()[i] + " "; 
		System.out.println(line);		
	}
	
	
	/**
	 * Calculates and sets this neurons neighbors according to the given topology
	 * @param topology, can be either g.HEXAGONAL or g.RECTANGULAR
	 * @return returns also the neighbors
	 **/
	public Neuron[] calcNeighbors(int topology){
		ArrayList<Neuron> neighbors;
		if(topology==g.HEXA){
			neighbors = new ArrayList<Neuron>();
			// Positions off the grid throw ArrayIndexOutOfBounds and are swallowed, so edge
			// neurons get fewer than 6 neighbors, in the same order as k.
			for(int k=0;k<6;k++){
				try{
					if(this.even==true){
								switch(k){
								case 0: //.0...					
									// In even columns the side neighbors sit at row-1 and row; in
									// odd columns they sit at row and row+1.
									neighbors.add(g.som.neurons[this.row-1][this.col-1]);
									break;
								case 1: //.1..
									neighbors.add(g.som.neurons[this.row][this.col-1]);
									break;	
								case 2: //..2.
									neighbors.add(g.som.neurons[this.row-1][this.col]);
									break;							
								case 3: //..3.
									neighbors.add(g.som.neurons[this.row+1][this.col]);
									break;		
								case 4: //...4
									neighbors.add(g.som.neurons[this.row-1][this.col+1]);
									break;
								case 5: //...5
									neighbors.add(g.som.neurons[this.row][this.col+1]);}//switch end
					}//even end
					else{ //uneven col
						try{
							switch(k){//uneven index is always +, -, + 
							case 0: //.0 at pos n						
								neighbors.add(g.som.neurons[this.row][this.col-1]);
								break;
							case 1: //.1 at pos n+1
								neighbors.add(g.som.neurons[this.row+1][this.col-1]);
								break;	
							case 2: //..2 at pos n-1
								neighbors.add(g.som.neurons[this.row-1][this.col]);
								break;							
							case 3: //..3 at pos n+1
								neighbors.add(g.som.neurons[this.row+1][this.col]);
								break;		
							case 4: //...4 at pos n (col+1)
								neighbors.add(g.som.neurons[this.row][this.col+1]);
								break;
							case 5: //...5 at pos n+1(col+1)
								neighbors.add(g.som.neurons[this.row+1][this.col+1]);
								break;//switch end
							}//k: else end
						}catch(Exception e){
							//do nothing. a neighbor outside the grid will not be set
						}//try-else end
					}//uneven
				}catch(Exception e){
					//do nothing. 							
				}//neighbor loop try catch end
			} //neighbor loop end
  }else{//RECTANGULAR
	  neighbors = new ArrayList<Neuron>();
	  // Up to 8 surrounding cells are collected; on a corner only 3 survive the out-of-bounds
	  // catch.
	  for(int k=0;k<8;k++){
		  try{
			  switch(k){
			  case 0: //neighbor[0][0]; 2d index [row-1][col-1]
				  neighbors.add(g.som.neurons[this.row-1][this.col-1]);
				  break;
			  case 1://neighbor[0][1]; 2d index [row-1][col]
				  neighbors.add(g.som.neurons[this.row-1][this.col]);
				  break;
			  case 2://neighbor[0][2]; 2d index [row-1][col+1]
				  neighbors.add(g.som.neurons[this.row-1][this.col+1]);
				  break;
			  case 3://neighbor[1][0]; 2d index [row][col-1]
				  neighbors.add(g.som.neurons[this.row][this.col-1]);
				  break;
			  case 4://neighbor[1][1]; 2d index [row][col+1]
				  neighbors.add(g.som.neurons[this.row][this.col+1]);
				  break;
			  case 5://neighbor[2][0]; 2d index [row+1][col-1]
				  neighbors.add(g.som.neurons[this.row+1][this.col-1]);
				  break;
			  case 6://neighbor[2][1]; 2d index [row+1][col]
				  neighbors.add(g.som.neurons[this.row+1][this.col]);
				  break;
			  case 7://neighbor[2][2]; 2d index [row+1][col+1]
				  neighbors.add(g.som.neurons[this.row+1][this.col+1]);
				  break;
			  }//end switch
		  }catch(Exception e){}//end try
	  }//end neighbors for loop
  }//rect topology for loop
  // The list has no gaps from off-grid positions, so an index into neighbors does not identify a
  // direction.
  this.neighbors=neighbors.toArray(new Neuron[neighbors.size()]);
  return this.neighbors;
}//end calcnb   

	
	

	/**
	 * returns the specified attribute of this neuron
	 **/
	public double getAttribute(int index){
		return this.getAttributes()[index];
	}//end getAttr
	
	/**
	 * Sets the specified attribute of this vector to the given value
	 * @param index is the index of the attribute in the attributes[] which should be set
	 * @param value is the value that should be set at this index
	 */
	public synchronized void setAttribute(int index,float value){
		this.getAttributes()[index] = value;
	}
	
	/**
	 * returns the length of this Neuron. actually the length of this.attribute[] 
	 */
	public int getAttributeLength(){
		return getAttributes().length;
	}


	public float[] getAttributes() {
		return attribute;
	}


	public void setAttributes(float[] attribute) {
		this.attribute = attribute;
	}
	
	

	
	/**
	 * updates the attribute at position atributeIndex. This method does not know if weight is within valid range, as the .normalize method of an attribute does in training vectors
	 * @param attributeIndex is the index of the attribute in this neuron
	 * @param alpha is the training rate
	 * @param theta is the neighborhood function depending on spatial distance and learning rate 
	 * @param winningTV is the training vector that matched this neuron which this attribute belongs to
	 */
	public synchronized void updateAttribute(int attributeIndex, float alpha, float theta, TrainingVector winningTV){
		// This moves the weight toward the training value by alpha*theta of the gap. With weight
		// 0.2, target 1.0, alpha 0.5 and theta 0.5, the result is 0.2+0.8*0.25 = 0.4.
		this.getAttributes()[attributeIndex]=(float) (this.getAttributes()[attributeIndex] + ((winningTV.attribute[attributeIndex]-this.getAttributes()[attributeIndex])*alpha*theta));
				
		return ;
	}
	
	public float getxCoor() {
		return xCoor;
	}


	public void setxCoor(float xCoor) {
		this.xCoor = xCoor;
	}


	public float getyCoor() {
		return yCoor;
	}


	public void setyCoor(float yCoor) {
		this.yCoor = yCoor;
	}
	
}//end class
